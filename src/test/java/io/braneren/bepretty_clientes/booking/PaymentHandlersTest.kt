/*
 * Calls the payment handlers directly through PaymentMethodHandlerRegistry.pay, with no screen,
 * against the server. It covers MercadoPago with a new card, form checks on bad cards with their
 * CleverTap event, payments answered after the registry is cleared, and WebPay OneClick with a
 * saved card. Helpers turn asynchronous callbacks into return values through await. pay gives null
 * on success or else the error message, newBooking creates an unpaid booking, firstCard reads a
 * saved card, and mercadoPagoCard builds the form data.
 */
package io.braneren.bepretty_clientes.booking

import android.content.Context
import android.os.Looper
import com.clevertap.android.sdk.CleverTapAPI
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.BookingAPI
import io.braneren.bepretty_clientes.models.CreditCard
import io.braneren.bepretty_clientes.models.requestBuilders.BookingRequest
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.payments.MercadoPago
import io.braneren.bepretty_clientes.payments.MercadoPagoCard
import io.braneren.bepretty_clientes.payments.MercadoPagoImpl
import io.braneren.bepretty_clientes.payments.ModelPayment
import io.braneren.bepretty_clientes.payments.PaymentMethod
import io.braneren.bepretty_clientes.registry.payments.BrainTreePaymentHandler
import io.braneren.bepretty_clientes.registry.payments.MercadoPagoPaymentHandler
import io.braneren.bepretty_clientes.registry.payments.PayUPaymentHandler
import io.braneren.bepretty_clientes.registry.payments.PaymentMethodHandler
import io.braneren.bepretty_clientes.registry.payments.PaymentMethodHandlerRegistry
import io.braneren.bepretty_clientes.registry.payments.WebPayPaymentHandler
import io.braneren.bepretty_clientes.repositories.BookingRepository
import io.braneren.bepretty_clientes.repositories.CreditCardRepository
import io.braneren.bepretty_clientes.repositories.impl.BookingRepositoryImpl
import io.braneren.bepretty_clientes.repositories.impl.CreditCardRepositoryImpl
import io.braneren.bepretty_clientes.util.Analytics
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PaymentHandlersTest : BookingScreenTest() {

    /** Pays one of Ana's unpaid bookings: 2 or 6, both at Spa Vitacura Zen, which takes every method. */
    private fun pay(bookingId: Int, method: PaymentMethod, data: Map<String, Any>): String? = await { reply ->
        PaymentMethodHandlerRegistry.pay(ctx, bookingId, method, ModelPayment.BOOKING, data, object : PaymentMethodHandler.PaymentSubmittedListener {
            // Success replies null and failure replies its message, so pay returns null only on
            // success.
            override fun onSuccess() = reply(null)
            override fun onFail(status: String?, errorMsg: String) = reply(errorMsg)
        })
    }

    /**
     * Every MercadoPago case types this number, and its last four digits appear in the masked
     * number checked below.
     */
    private val number = "4509953566233704"

    /** The MercadoPago form's data for the card, with the payment method that MercadoPago finds for its number as it is typed. */
    private fun mercadoPagoCard(cvv: String = "123", year: Int = 2030): Map<String, Any> {
        // Called for its side effect only; the instance it returns is dropped.
        Analytics.getInstance(ctx)
        // Looks the method up from the number alone, with the other ten card fields null; an error
        // fails the test instead of replying.
        val cardMethod = await<com.mercadopago.android.px.model.PaymentMethod> { reply ->
            MercadoPagoImpl().apply { setPublicKey("mp-public-key-cl") }.getPaymentMethod(ctx,
                MercadoPagoCard(number, null, null, null, null, null, null, null, null, null, null), object : MercadoPago.OnMercadoPagoGetPaymentMethod {
                    override fun onMercadoPagoGetPaymentMethodSuccess(paymentMethod: com.mercadopago.android.px.model.PaymentMethod) = reply(paymentMethod)
                    override fun onMercadoPagoGetPaymentMethodError(message: String) = fail(message)
                })
        }
        // Keys are the handler's constants. The expiry month is fixed at 11, and only the security
        // code and year vary.
        return mapOf(
                MercadoPagoPaymentHandler.PAYMENT_METHOD to cardMethod,
                MercadoPagoPaymentHandler.CREDIT_CARD to number,
                MercadoPagoPaymentHandler.EXPIRATION_MONTH to 11,
                MercadoPagoPaymentHandler.EXPIRATION_YEAR to year,
                MercadoPagoPaymentHandler.CVV to cvv,
                MercadoPagoPaymentHandler.IDENTIFICATION_NAME to "Ana Rojas")
    }

    @Test
    fun mercadoPagoTokenizesTheNewCardAndPays() {
        assertEquals(null, pay(2, PaymentMethod.MERCADO_PAGO_PAYMENT_METHOD, mercadoPagoCard()))
        // The newest payment record names mercado_pago.
        assertEquals("mercado_pago", server.payments().last()["method"].asString)

        // The new card is saved and listed with its masked number.
        val cards = await<List<CreditCard>> { reply ->
            CreditCardRepositoryImpl().getMercadoPagoCreditCards(ctx, object : CreditCardRepository.OnCreditCardsFetchedListener {
                override fun onSuccess(creditCards: List<CreditCard>) = reply(creditCards)
                override fun onFail(restError: RestError) = fail(restError.message)
            })
        }
        // The mask is twelve asterisks followed by the last four digits of the 16-digit number.
        assertEquals("************3704", cards.last().maskedNumber)
    }

    @Test
    fun aCardThatFailsTheFormChecksIsReportedWithItsSecurityCodeHidden() {
        // An empty security code, then an expired card.
        listOf("" to 2030, "123" to 2020).forEach { (cvv, year) ->
            assertEquals(ctx.getString(R.string.ERROR_check_payment), pay(2, PaymentMethod.MERCADO_PAGO_PAYMENT_METHOD, mercadoPagoCard(cvv, year)))
            // Takes the latest event pushed to CleverTap, as a key and a value.
            val tracked = CleverTapAPI.getInstance(ctx).pushedEvents.last()
            assertEquals("Mercado Pago Form Validation Error", tracked.key)
            // The empty code and the three-digit code both give the same mask "*", so the tracked
            // event does not show the code's length; the number gives "4*4".
            assertEquals(mapOf("Masked Credit Card Number" to "4*4", "Masked Credit Card Security Number" to "*"), tracked.value)
        }
    }

    /** A new unpaid booking of Ana's at Spa Vitacura Zen, some days ahead. */
    private fun newBooking(days: Int) = await<BookingAPI> { reply ->
        BookingRepositoryImpl().createBooking(ctx, BookingRequest.BookingRequestBuilder().setVenueService("/api/v1/venue_services/16/")
                .setStartDate(at(days, 12)).setPaymentMethod(PaymentMethod.LOCAL_PAYMENT_METHOD).createPostBooking(), false, object : BookingRepository.BookingAPIListener {
            // Creation must answer through onDataFetched, and an update callback fails the test;
            // only the new booking's id is kept.
            override fun onDataUpdate(bookingApi: BookingAPI) = fail()
            override fun onDataFetched(bookingApi: BookingAPI) = reply(bookingApi)
            override fun onErrorResponse(errorMessage: String) = fail(errorMessage)
        })
    }.id

    /** The first of Ana's saved cards that the repository's call lists. */
    private fun firstCard(list: CreditCardRepositoryImpl.(Context, CreditCardRepository.OnCreditCardsFetchedListener) -> Unit) = await<CreditCard> { reply ->
        CreditCardRepositoryImpl().list(ctx, object : CreditCardRepository.OnCreditCardsFetchedListener {
            // list is any card-listing member of the repository, passed as a reference such as
            // getPayUCreditCards, and the first card it lists is used.
            override fun onSuccess(creditCards: List<CreditCard>) = reply(creditCards.first())
            override fun onFail(restError: RestError) = fail(restError.message)
        })
    }

    @Test
    fun aPaymentAnsweredAfterTheScreenIsLeftReachesNoOne() {
        // One saved PayU card serves both the PayU and the Braintree data.
        val card = firstCard(CreditCardRepositoryImpl::getPayUCreditCards)
        // Each method pays its own new booking, 20 to 23 days ahead, so its payment record can be
        // matched by param_id.
        listOf(PaymentMethod.MERCADO_PAGO_PAYMENT_METHOD to mercadoPagoCard(),
                PaymentMethod.PAY_U_PAYMENT_METHOD to mapOf(PayUPaymentHandler.SELECTED_CREDIT_CARD to card, PayUPaymentHandler.CARD_TYPE to "VISA"),
                PaymentMethod.BRAINTREE_PAYMENT_METHOD to mapOf(BrainTreePaymentHandler.BRAINTREE_FRAGMENT to Any(), BrainTreePaymentHandler.SELECTED_CREDIT_CARD to card),
                PaymentMethod.WEBPAY_PAYMENT_METHOD to emptyMap()).forEachIndexed { i, (method, data) ->
            val booking = newBooking(20 + i)
            // Any callback at all fails the test, because the registry is cleared right after this
            // call.
            PaymentMethodHandlerRegistry.pay(ctx, booking, method, ModelPayment.BOOKING, data, object : PaymentMethodHandler.PaymentSubmittedListener {
                override fun onSuccess() = fail("$method answered a screen that was left")
                override fun onFail(status: String?, errorMsg: String) = fail("$method answered a screen that was left: $errorMsg")
            })
            // The screen closes before the backend answers.
            PaymentMethodHandlerRegistry.clear()
            // Waits until the server has recorded this booking's payment, so the reply comes after
            // the clear.
            idleUntil("$method payment") { server.payments().any { it["param_id"].asInt == booking } }
            val queue = Looper.getMainLooper().queue
            // Sleeps in 20 ms steps while the main queue is idle, for up to 5 seconds, giving a
            // late reply time to be posted. idle() then runs it, and any call that reaches the
            // listener fails.
            repeat(250) { if (queue.isIdle) Thread.sleep(20) }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun webPayOneClickPaysWithTheSavedCard() {
        val card = firstCard(CreditCardRepositoryImpl::getWebPayOneClickCreditCards)
        // Booking 6 paid with the saved OneClick card succeeds, and its payment record names
        // webpay_oneclick.
        assertEquals(null, pay(6, PaymentMethod.WEBPAY_ONE_CLICK_PAYMENT_METHOD, mapOf(WebPayPaymentHandler.SELECTED_CREDIT_CARD to card)))
        assertEquals("webpay_oneclick", server.payments().last()["method"].asString)
    }
}
