/*
 * Tests BookingConfirmationStore by dispatching actions through Dispatcher and reading its state.
 * The state is reached statically and outlives a single test. @Before therefore loads a fresh post
 * booking and @After dispatches ResetBookingData. Every test relies on that loaded request being
 * non-null when it reads bookingRequest!!.
 */
package io.braneren.bepretty_clientes.flux

import io.braneren.bepretty_clientes.flux.actions.FailBookingValidation
import io.braneren.bepretty_clientes.flux.actions.LoadBookingToConfirm
import io.braneren.bepretty_clientes.flux.actions.ResetBookingData
import io.braneren.bepretty_clientes.flux.actions.SelectPaymentOption
import io.braneren.bepretty_clientes.flux.actions.SetBookingCoupon
import io.braneren.bepretty_clientes.flux.actions.SetBookingUseCredits
import io.braneren.bepretty_clientes.flux.actions.SuccessBookingPayment
import io.braneren.bepretty_clientes.flux.actions.SuccessBookingValidation
import io.braneren.bepretty_clientes.flux.actions.SuccessCreateOrUpdateBooking
import io.braneren.bepretty_clientes.flux.actions.addSelectedPaymentMethodTo
import io.braneren.bepretty_clientes.flux.stores.BookingConfirmationStore
import io.braneren.bepretty_clientes.models.BookingAPI
import io.braneren.bepretty_clientes.models.requestBuilders.BookingRequest
import io.braneren.bepretty_clientes.payments.PaymentMethod
import io.braneren.bepretty_clientes.payments.PaymentOption
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookingConfirmationStoreTest {

    /**
     * A getter rather than a stored value, so each read sees the state after the latest dispatch
     * instead of a snapshot.
     */
    private val state get() = BookingConfirmationStore.state

    @Before
    fun load() = Dispatcher.dispatch(LoadBookingToConfirm(BookingRequest.BookingRequestBuilder().createPostBooking()))

    @After
    fun reset() = Dispatcher.dispatch(ResetBookingData())

    @Test
    fun couponIsSentAsItsUriAndClearedWithItsError() {
        Dispatcher.dispatch(SetBookingCoupon("VERANO"))
        // The typed code is stored as a coupon URI path, not as the bare code.
        assertEquals("/api/v1/coupons/VERANO/", state.bookingRequest!!.coupon)

        // The second argument of FailBookingValidation becomes couponErrorMessage, and the failure
        // also drops any validation data.
        Dispatcher.dispatch(FailBookingValidation("Cupón inválido", "El cupón expiró"))
        assertEquals("El cupón expiró", state.couponErrorMessage)
        assertNull(state.validationData)

        // An empty code clears both the coupon and its error message.
        Dispatcher.dispatch(SetBookingCoupon(""))
        assertNull(state.bookingRequest!!.coupon)
        assertNull(state.couponErrorMessage)
    }

    @Test
    fun validationRewritesTheCouponFromTheResponse() {
        Dispatcher.dispatch(SetBookingCoupon("verano"))
        // The code from the validation response replaces the lowercase one typed in, and
        // validating is false once the response arrives.
        Dispatcher.dispatch(SuccessBookingValidation(BookingAPI(0, coupon = BookingAPI.Coupon("VERANO"))))
        assertEquals("/api/v1/coupons/VERANO/", state.bookingRequest!!.coupon)
        assertFalse(state.validating)

        // A successful response without a coupon removes the one set earlier.
        Dispatcher.dispatch(SuccessBookingValidation(BookingAPI(0)))
        assertNull(state.bookingRequest!!.coupon)
    }

    @Test
    fun useCreditsAndPaymentOptionReachTheRequest() {
        Dispatcher.dispatch(SetBookingUseCredits(true))
        Dispatcher.dispatch(SelectPaymentOption(PaymentOption.WEBPAY_REDCOMPRA_PAYMENT_OPTION))
        assertEquals(true, state.bookingRequest!!.use_credits)
        // The WEBPAY_REDCOMPRA option is stored as WEBPAY_PAYMENT_METHOD.
        // addSelectedPaymentMethodTo then writes payment_method "credit_card" for that method.
        assertEquals(PaymentMethod.WEBPAY_PAYMENT_METHOD, state.bookingRequest!!.selectedPaymentMethod)
        assertEquals("credit_card", addSelectedPaymentMethodTo(state.bookingRequest!!, PaymentMethod.WEBPAY_PAYMENT_METHOD).payment_method)
    }

    @Test
    fun onlyCardPaymentsMarkTheBookingPaid() {
        Dispatcher.dispatch(SelectPaymentOption(PaymentOption.LOCAL_PAYMENT_OPTION))
        // The booking must exist, here id 7, before the payment success is dispatched.
        Dispatcher.dispatch(SuccessCreateOrUpdateBooking(BookingAPI(7)))
        Dispatcher.dispatch(SuccessBookingPayment())
        assertTrue(state.payed && state.createdOrUpdated)
        // A local payment still counts as payed and createdOrUpdated, but is_paid stays false.
        assertFalse(state.bookingData!!.is_paid)

        Dispatcher.dispatch(SelectPaymentOption(PaymentOption.PAY_U_PAYMENT_OPTION))
        // With PAY_U selected, the same success action sets is_paid on the booking data.
        Dispatcher.dispatch(SuccessBookingPayment())
        assertTrue(state.bookingData!!.is_paid)
    }
}
