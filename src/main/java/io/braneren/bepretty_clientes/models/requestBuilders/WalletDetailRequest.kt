/*
 * Builds a wallet detail request from a service id, a start date string and a payment method,
 * which are set on the builder before createWalletDetailRequest is called.
 */
package io.braneren.bepretty_clientes.models.requestBuilders

import io.braneren.bepretty_clientes.payments.PaymentMethod

import java.io.Serializable

data class WalletDetailRequest(
    var service: SimpleService? = null,
    var start_date: String? = null,
    var payment_method: String? = null
): Serializable {

    class SimpleService constructor(var id: Int?): Serializable

    class WalletDetailRequestBuilder {

        var serviceId: Int ?= null
        var startDateString: String? = null
        var paymentMethod: PaymentMethod? = null

        fun createWalletDetailRequest(): WalletDetailRequest {
            val request = WalletDetailRequest()
            // Service is always an object, holding a null id when no service id was set.
            request.service = SimpleService(this.serviceId)
            request.start_date = this.startDateString
            // Stays null when no payment method or booking method is set.
            request.payment_method = this.paymentMethod?.bookingPaymentMethod?.bookingPaymentMethodString
            return request
        }
    }

}
