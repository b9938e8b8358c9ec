/*
 * Gson reads a reward from JSON into this model, with two nested groups. The trigger specification
 * holds the conditions a booking is checked against, and the good creation data holds the amounts
 * that set the credit granted. The valid_from and valid_to dates stay unparsed strings.
 * mobileBanner is the one mutable field.
 */
package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A reward: pretty credits granted when a booking meets the trigger's conditions.
 */
class Reward(
    @SerializedName("id") @Expose val id: Int,
    @SerializedName("description") @Expose val description: String?,
    @SerializedName("mobile_banner") @Expose var mobileBanner: String?,
    @SerializedName("valid_from") @Expose val validFrom: String?,
    @SerializedName("valid_to") @Expose val validTo: String?,
    @SerializedName("trigger_specification_data") @Expose val triggerSpecificationData: TriggerSpecificationData,
    @SerializedName("good_creation_data") @Expose val goodCreationData: GoodCreationData
) : Serializable {

    /**
     * Holds the conditions a booking is checked against: the category ids, a minimum value, and
     * the platform and payment method as plain strings. Every field except categoryIds may be
     * null.
     */
    class TriggerSpecificationData(
        @SerializedName("category_ids") @Expose val categoryIds: List<Int>,
        @SerializedName("min_value") @Expose val minValue: Price?,
        @SerializedName("platform") @Expose val platform: String?,
        @SerializedName("payment_method") @Expose val paymentMethod: String?
    ) : Serializable

    /**
     * Holds the amounts that set the credit granted: a fixed value, a percentage, and minimum and
     * maximum values. percentualValue is a primitive double, so it reads 0.0 when the key is
     * missing, while each Price field is null instead.
     */
    class GoodCreationData(
        @SerializedName("fixed_value") @Expose val fixedValue: Price?,
        @SerializedName("percentual_value") @Expose val percentualValue: Double,
        @SerializedName("min_value") @Expose val minValue: Price?,
        @SerializedName("max_value") @Expose val maxValue: Price?
    ) : Serializable
}
