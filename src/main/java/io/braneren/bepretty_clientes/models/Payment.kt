/*
 * Gson-mapped payment with a status and optional WebPay normal or one-click details, whose errors
 * getPaymentErrors merges into one message.
 */
package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Payment : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int = 0

    /**
     * Declared lateinit, so reading this before Gson fills it throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("resource_uri")
    @Expose
    lateinit var resource_uri: String

    @SerializedName("status")
    @Expose
    lateinit var status: String

    @SerializedName("webpay_normal")
    @Expose
    var webPayInfo: WebPayInfo? = null

    @SerializedName("webpay_one_click")
    @Expose
    var webPayOneClickInfo: WebPayOneClickInfo? = null

    /**
     * One-click errors win whenever that list exists; otherwise the normal errors are joined with
     * ". ", so ["a","b"] gives "a. b"; with neither list present the result is an empty string.
     */
    fun getPaymentErrors() : String {
        var error = webPayInfo?.errors?.joinToString(". ") ?: ""
        error = webPayOneClickInfo?.errors?.joinToString(". ") ?: error
        return error
    }

    override fun toString() : String {
        return id.toString() + " - " + status
    }

    companion object {
        var STATUSPENDING = "pending"
        var STATUSPAID = "paid"
        var STATUSREJECTED = "rejected"
    }
}
