package io.braneren.bepretty_clientes.booking

import io.braneren.bepretty_clientes.models.CreditCard
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.payments.MercadoPago
import io.braneren.bepretty_clientes.payments.MercadoPagoCard
import io.braneren.bepretty_clientes.payments.MercadoPagoImpl
import io.braneren.bepretty_clientes.payments.ModelPayment
import io.braneren.bepretty_clientes.payments.PaymentMethod
import io.braneren.bepretty_clientes.registry.payments.MercadoPagoPaymentHandler
import io.braneren.bepretty_clientes.registry.payments.PaymentMethodHandler
import io.braneren.bepretty_clientes.registry.payments.PaymentMethodHandlerRegistry
import io.braneren.bepretty_clientes.registry.payments.WebPayPaymentHandler
import io.braneren.bepretty_clientes.repositories.CreditCardRepository
import io.braneren.bepretty_clientes.repositories.impl.CreditCardRepositoryImpl
import io.braneren.bepretty_clientes.util.Analytics
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test

class PaymentHandlersTest : BookingScreenTest() {

    /** Pays one of Ana's unpaid bookings: 2 or 6, both at Spa Vitacura Zen, which takes every method. */
    private fun pay(bookingId: Int, method: PaymentMethod, data: Map<String, Any>): String? = await { reply ->
        PaymentMethodHandlerRegistry.pay(ctx, bookingId, method, ModelPayment.BOOKING, data, object : PaymentMethodHandler.PaymentSubmittedListener {
            override fun onSuccess() = reply(null)
            override fun onFail(status: String?, errorMsg: String) = reply(errorMsg)
        })
    }

    @Test
    fun mercadoPagoTokenizesTheNewCardAndPays() {
        Analytics.getInstance(ctx)
        // The form asks MercadoPago for the card's payment method as the number is typed.
        val number = "4509953566233704"
        val cardMethod = await<com.mercadopago.android.px.model.PaymentMethod> { reply ->
            MercadoPagoImpl().apply { setPublicKey("mp-public-key-cl") }.getPaymentMethod(ctx,
                MercadoPagoCard(number, null, null, null, null, null, null, null, null, null, null), object : MercadoPago.OnMercadoPagoGetPaymentMethod {
                    override fun onMercadoPagoGetPaymentMethodSuccess(paymentMethod: com.mercadopago.android.px.model.PaymentMethod) = reply(paymentMethod)
                    override fun onMercadoPagoGetPaymentMethodError(message: String) = fail(message)
                })
        }
        assertEquals(null, pay(2, PaymentMethod.MERCADO_PAGO_PAYMENT_METHOD, mapOf(
                MercadoPagoPaymentHandler.PAYMENT_METHOD to cardMethod,
                MercadoPagoPaymentHandler.CREDIT_CARD to number,
                MercadoPagoPaymentHandler.EXPIRATION_MONTH to 11,
                MercadoPagoPaymentHandler.EXPIRATION_YEAR to 2030,
                MercadoPagoPaymentHandler.CVV to "123",
                MercadoPagoPaymentHandler.IDENTIFICATION_NAME to "Ana Rojas")))
        assertEquals("mercado_pago", server.payments().last()["method"].asString)

        // The new card is saved and listed with its masked number.
        val cards = await<List<CreditCard>> { reply ->
            CreditCardRepositoryImpl().getMercadoPagoCreditCards(ctx, object : CreditCardRepository.OnCreditCardsFetchedListener {
                override fun onSuccess(creditCards: List<CreditCard>) = reply(creditCards)
                override fun onFail(restError: RestError) = fail(restError.message)
            })
        }
        assertEquals("************3704", cards.last().maskedNumber)
    }

    @Test
    fun webPayOneClickPaysWithTheSavedCard() {
        val card = await<CreditCard> { reply ->
            CreditCardRepositoryImpl().getWebPayOneClickCreditCards(ctx, object : CreditCardRepository.OnCreditCardsFetchedListener {
                override fun onSuccess(creditCards: List<CreditCard>) = reply(creditCards.first())
                override fun onFail(restError: RestError) = fail(restError.message)
            })
        }
        assertEquals(null, pay(6, PaymentMethod.WEBPAY_ONE_CLICK_PAYMENT_METHOD, mapOf(WebPayPaymentHandler.SELECTED_CREDIT_CARD to card)))
        assertEquals("webpay_oneclick", server.payments().last()["method"].asString)
    }
}
