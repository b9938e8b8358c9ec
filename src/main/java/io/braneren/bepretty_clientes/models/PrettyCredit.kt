/*
 * Holds a credit read from JSON by Gson under snake_case keys, with id-only nested records for the
 * categories, venues and services it is tied to. Prices use Price, dates stay strings.
 * getCategoriesString turns the category ids into display names through the category map loaded by
 * StorageAPI.
 */
package io.braneren.bepretty_clientes.models

import android.content.Context

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.braneren.bepretty_clientes.models.storage.StorageAPI

import java.io.Serializable

class PrettyCredit : Serializable {
    companion object {
        @JvmField
        var PLATFORM_WEB = "web"
        @JvmField
        var PLATFORM_MOBILE = "mobile"
    }

    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("code")
    @Expose
    var code: String? = null

    @SerializedName("amount")
    @Expose
    var amount: Price? = null

    @SerializedName("used_amount")
    @Expose
    var usedAmount: Price? = null

    @SerializedName("min_creditable_value")
    @Expose
    var minimumCreditableValue: Price? = null

    @SerializedName("max_value")
    @Expose
    var maxValue: Price? = null

    @SerializedName("valid_from")
    @Expose
    var validFrom: String? = null

    @SerializedName("valid_to")
    @Expose
    var validTo: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("allowed_payment_method")
    @Expose
    var paymentMethod: String? = null

    @SerializedName("percentual_value")
    @Expose
    var percentualValue: Float? = null

    @SerializedName("applicable_from")
    @Expose
    var applicableFrom: String? = null

    @SerializedName("applicable_to")
    @Expose
    var applicableTo: String? = null

    @SerializedName("categories")
    @Expose
    var categories: List<PrettyCreditCategory>? = null

    @SerializedName("venues")
    @Expose
    var venues: List<PrettyCreditVenue>? = null

    @SerializedName("services")
    @Expose
    var services: List<PrettyCreditService>? = null

    @SerializedName("applicable_platform")
    @Expose
    var platform: String? = null

    /**
     * Gives an empty list for a null categories field, so callers can test isNotEmpty without a
     * null check.
     */
    fun categoriesIdsList(): List<Int> {

        if (categories == null) return emptyList()

        return categories!!.map { it.id }

    }

    /**
     * Creates a new StorageAPI on each call. With ids and a map, it joins each id's name. An
     * unmapped id adds an empty piece: ids [3, 7] with only 3 mapped to "Nails" and separator ", "
     * gives "Nails, ". No ids or no map gives "Cualquier".
     */
    fun getCategoriesString(context: Context, separator: String): String {

        val categoriesHashMap = StorageAPI(context).categoriesHashMap

        return if (categoriesIdsList().isNotEmpty() && categoriesHashMap != null) {
            categoriesIdsList().joinToString(separator = separator) { id ->
                categoriesHashMap[id]?.name ?: ""
            }
        } else {
            "Cualquier"
        }

    }

    /**
     * Each nested record keeps only an id and is Serializable, because its list is serialized
     * along with the outer credit.
     */
    class PrettyCreditService : Serializable {
        @SerializedName("id")
        @Expose
        var id: Int = 0
    }

    class PrettyCreditCategory : Serializable {
        @SerializedName("id")
        @Expose
        var id: Int = 0
    }

    class PrettyCreditVenue : Serializable {
        @SerializedName("id")
        @Expose
        var id: Int = 0
    }

}
