/*
 * Runs BookingRepositoryImpl against the backend after logging in before each test, with await
 * turning its callbacks into return values. request() builds every booking through the app's
 * builder, using paths for the venue service and the provider. validate() returns either the
 * BookingAPI or the RestError, so each test casts to the outcome it expects. listener() tags which
 * callback fired, "created" or "updated", so the create and update tests can tell them apart.
 */
package io.braneren.bepretty_clientes.repositories

import io.braneren.bepretty_clientes.models.BookingAPI
import io.braneren.bepretty_clientes.models.WalletDetail
import io.braneren.bepretty_clientes.models.requestBuilders.BookingRequest
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.payments.PaymentMethod
import io.braneren.bepretty_clientes.repositories.impl.BookingRepositoryImpl
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test

class BookingRepositoryTest : BackendTest() {

    private val repo = BookingRepositoryImpl()

    @Before
    fun login() = loginAsAna()

    /**
     * A null provider leaves the beauty provider unset. Credits are used exactly when a coupon is
     * given, which is what makes the validation test spend them.
     */
    private fun request(service: Int, provider: Int?, date: String, coupon: String? = null, id: Int? = null) =
        BookingRequest.BookingRequestBuilder().setId(id).setVenueService("/api/v1/venue_services/$service/")
            .setBeautyProvider(provider?.let { "/api/v1/beauty_providers/$it/" }).setStartDate(date).setCoupon(coupon)
            .setPaymentMethod(PaymentMethod.PAY_U_PAYMENT_METHOD).setUseCredits(coupon != null).createPostBooking()

    /**
     * Both callbacks reply, so the result is typed Any; the coupon error message is dropped.
     */
    private fun validate(request: BookingRequest) = await<Any> { reply ->
        repo.validateBooking(ctx, request, object : BookingRepository.BookingValidationListener {
            override fun onBookingValidated(bookingApi: BookingAPI) = reply(bookingApi)
            override fun onBookingValidationFailed(error: RestError, couponErrorMessage: String?) = reply(error)
        })
    }

    private fun listener(reply: (Pair<String, BookingAPI>) -> Unit) = object : BookingRepository.BookingAPIListener {
        override fun onDataUpdate(bookingApi: BookingAPI) = reply("updated" to bookingApi)
        override fun onDataFetched(bookingApi: BookingAPI) = reply("created" to bookingApi)
        // An error response fails the test instead of replying.
        override fun onErrorResponse(errorMessage: String) = fail(errorMessage)
    }

    @Test
    fun validationTakesOffPromotionCouponAndCredits() {
        // 39990 - 10% promotion = 35991; - 10% VERANO = 32392; - all 12000 credits.
        val booking = validate(request(15, 11, at(2, 12), "/api/v1/coupons/VERANO/")) as BookingAPI
        assertEquals(20392.0, booking.final_price!!.amount, 0.0)
        assertEquals(12000.0, booking.usedCreditsAmount!!, 0.0)
        assertEquals("VERANO", booking.coupon!!.code)
    }

    @Test
    fun validationRejectsATakenSlot() {
        // This slot for service 14 with provider 10 is expected to be taken, so validation answers
        // with 400 and this message.
        val error = validate(request(14, 10, at(7, 16))) as RestError
        assertEquals(400, error.code)
        assertEquals("Ese horario ya está tomado", error.message)
    }

    @Test
    fun createStoresTheBookingWithAFreeProvider() {
        // The same slot with no provider is accepted. The server's stored booking is then read
        // back to see which provider it was given.
        val (how, booking) = await<Pair<String, BookingAPI>> { repo.createBooking(ctx, request(14, null, at(7, 16)), false, listener(it)) }
        assertEquals("created", how)
        val stored = server.bookings().single { it["id"].asInt == booking.id }
        assertEquals(11, stored["provider"].asInt)
    }

    @Test
    fun updateChangesTheService() {
        // Passing id = 1 makes this an update of booking 1, which is answered through onDataUpdate
        // rather than onDataFetched.
        val (how, booking) = await<Pair<String, BookingAPI>> { repo.updateBooking(ctx, request(3, 1, at(3, 12), id = 1), false, listener(it)) }
        assertEquals("updated", how)
        assertEquals(8491.0, booking.final_price!!.amount, 0.0)
    }

    @Test
    fun getReturnsTheUsersBooking() {
        val booking = await<BookingAPI> { reply ->
            repo.getBooking(ctx, 2, object : DataRetrievedListener<BookingAPI> {
                override fun onDataRetrieved(data: BookingAPI) = reply(data)
                override fun onFail(restError: RestError?) = fail(restError?.message)
            })
        }
        // Booking 2 is read through the user's session and is expected to be still unpaid.
        assertEquals(29990.0, booking.final_price!!.amount, 0.0)
        assertFalse(booking.is_paid)
    }

    @Test
    fun walletDetailShowsCreditsAndWhatTheBookingEarns() {
        // The callback may hand over null; the !! after await then throws and fails the test.
        val wallet = await<WalletDetail?> { reply ->
            repo.walletBookingDetail(ctx, 15, at(2, 12), PaymentMethod.PAY_U_PAYMENT_METHOD, object : BookingRepository.WalletDetailCallback {
                override fun onDataFetched(walletDetail: WalletDetail?) = reply(walletDetail)
                override fun onError(error_message: String?, error_code: Int?) = fail(error_message)
            })
        }!!
        // The user's 12000 credits match the amount the validation test spends. 1800 is what this
        // service at this time is expected to earn.
        assertEquals(12000.0, wallet.availableCredits.amount, 0.0)
        assertEquals(1800.0, wallet.futureCredits.amount, 0.0)
    }
}
