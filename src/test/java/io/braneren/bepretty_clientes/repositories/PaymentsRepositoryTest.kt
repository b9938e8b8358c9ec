/*
 * Posts payments for the logged-in user's bookings through PaymentsRepositoryImpl, fetches a
 * Braintree token and tokenizes a card through PayUImpl, with await turning each reply into a
 * return value. bookingPayment fills a PaymentRequest for a booking id with the payment method and
 * an optional card token. The WebPay test drives both sides: it completes the bank step on the
 * server directly, then asks the repository for the payment's status.
 */
package io.braneren.bepretty_clientes.repositories

import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.models.Payment
import io.braneren.bepretty_clientes.models.requestBuilders.PaymentRequest
import io.braneren.bepretty_clientes.payments.PayU
import io.braneren.bepretty_clientes.payments.PayUCard
import io.braneren.bepretty_clientes.payments.PayUImpl
import io.braneren.bepretty_clientes.repositories.impl.PaymentsRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test

class PaymentsRepositoryTest : BackendTest() {

    private val repo = PaymentsRepositoryImpl()

    @Before
    fun login() = loginAsAna()

    private fun listener(reply: (Payment) -> Unit) = object : PaymentsRepository.PaymentListener {
        override fun onSuccess(payment: Payment) = reply(payment)
        override fun onErrorPayment(status: String?, errorMsg: String?) = fail(errorMsg)
    }

    /**
     * param_id is the booking id as a string, and model_payment names what is being paid. cc_token
     * stays null for a method without a saved card, as with webpay below.
     */
    private fun bookingPayment(booking: Int, method: String, token: String? = null) = PaymentRequest().apply {
        param_id = booking.toString()
        model_payment = "booking"
        this.method = method
        cc_token = token
    }

    @Test
    fun savedCardPaysTheBooking() {
        val payment = await<Payment> { repo.postPayment(ctx, bookingPayment(2, "payu", "3f6c2a54-payu-4111"), listener(it)) }
        assertEquals(Payment.STATUSPAID, payment.status)
        // Checks the server's own record as well as the reply, so the booking itself must be
        // marked paid.
        assertTrue(server.bookings().single { it["id"].asInt == 2 }["is_paid"].asBoolean)
    }

    @Test
    fun webPayPaymentIsPaidOnceTheBankApproves() {
        val pending = await<Payment> { repo.postPayment(ctx, bookingPayment(6, "webpay"), listener(it)) }
        // A WebPay payment first comes back with a payment URL built from the base URL and the
        // payment id.
        assertEquals("$baseUrl/webpay/pay/${pending.id}/", pending.webPayInfo!!.paymentUrl)
        // Completes the WebPay step on the server; only after that is the status asked for.
        server.completeWebPay(pending.id, true)
        assertEquals(Payment.STATUSPAID, await<Payment> { repo.checkPaymentStatus(ctx, pending.id, listener(it)) }.status)
    }

    @Test
    fun braintreeTokenForTheSession() {
        val token = await<String?> { reply ->
            repo.getBraintreeToken(ctx, object : PaymentsRepository.TokenListener {
                override fun onTokenRetrieved(token: String?) = reply(token)
                override fun onTokenFail(msg: String?) = fail(msg)
            })
        }
        assertTrue(!token.isNullOrEmpty())
    }

    @Test
    fun payUTokenizesAValidCard() {
        val card = PayUCard("4111111111111111", "Ana Rojas", "1", 12, 2030, "VISA")
        val token = await<String> { reply ->
            PayUImpl().tokenize(ctx, CountryConfigurationFactory.get("CL").payUEndpoint, card, object : PayU.OnPayUTokenize {
                override fun onPayUTokenizeSuccess(token: String) = reply(token)
                // Errors reply instead of failing, prefixed with "error: ". That text can never
                // match the pattern below, and it appears as the assertion's message.
                override fun onPayUTokenizeError(message: String) = reply("error: $message")
            })
        }
        // A token must be 36 characters of lowercase hex digits and dashes.
        assertTrue(token, token.matches(Regex("[0-9a-f-]{36}")))
    }
}
