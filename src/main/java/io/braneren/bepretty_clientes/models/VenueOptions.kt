package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * What a venue accepts: payment methods, delivery of its products and whether a phone is needed.
 */
class VenueOptions(
    @SerializedName("allow_local_payment") @Expose val allowLocalPayment: Boolean = false,
    @SerializedName("allow_braintree_payment") @Expose val allowBraintreePayment: Boolean = false,
    @SerializedName("allow_payu_payments") @Expose val allowPayUPayments: Boolean = false,
    @SerializedName("allow_transbank_payments") @Expose val allowTransbankPayments: Boolean = false,
    @SerializedName("allow_transbank_webpay_oneclick_payments") @Expose val allowTransbankWebpayOneClickPayments: Boolean = false,
    @SerializedName("allow_mercado_pago_payment") @Expose val allowMercadoPagoPayment: Boolean = false,
    @SerializedName("allow_pick_up_deliveries_at_venue") @Expose val allowPickUpDeliveriesAtVenue: Boolean = false,
    @SerializedName("allow_deliveries_at_location") @Expose val allowDeliveriesAtLocation: Boolean = false,
    @SerializedName("is_phone_required") @Expose val isPhoneRequired: Boolean = false
) : Serializable
