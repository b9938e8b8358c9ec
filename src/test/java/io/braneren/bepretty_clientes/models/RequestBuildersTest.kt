/*
 * Plain JUnit tests, without a Robolectric runner, of the request builders. They check how
 * constructor and builder arguments become query parameter maps or request fields, and which
 * arguments leave no key at all.
 */
package io.braneren.bepretty_clientes.models

import io.braneren.bepretty_clientes.models.requestBuilders.BookingRequest
import io.braneren.bepretty_clientes.models.requestBuilders.DiscountTypeRequest
import io.braneren.bepretty_clientes.models.requestBuilders.MatchType
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.models.requestBuilders.ProductOrderRequest
import io.braneren.bepretty_clientes.models.requestBuilders.SearchRequest
import io.braneren.bepretty_clientes.models.requestBuilders.SortBy
import io.braneren.bepretty_clientes.models.requestBuilders.WalletDetailRequest
import io.braneren.bepretty_clientes.payments.PaymentMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RequestBuildersTest {

    @Test
    fun searchQueryCarriesEveryFilterOfItsMatchType() {
        val venues = SearchRequest("uñas", 10, 20, MatchType.VENUE_MATCH_TYPE, sortBy = SortBy.RATING, discountTypeId = 4,
                isIndependent = true, isRoot = true, neighborhoods = listOf("Providencia", "Ñuñoa"), venueIds = listOf(1, 2),
                categoryIds = listOf(3))
        // RATING becomes "-rating" and lists are joined with commas. Venue ids go under "id" for
        // the venue match type. isRoot = true adds no key here.
        assertEquals(mapOf("search" to "uñas", "limit" to "10", "offset" to "20", "order_by" to "-rating", "discounts" to "4",
                "neighborhood" to "Providencia,Ñuñoa", "match_type" to "venue", "id" to "1,2", "categories" to "3",
                "is_independent" to "true"), venues.queryParameters())

        val services = SearchRequest("", 10, 0, MatchType.SERVICE_MATCH_TYPE, venueIds = listOf(1, 2), serviceIds = listOf(8))
        // For the service match type, "id" holds the service ids and the venue ids move to
        // "venue". An empty search is still sent.
        assertEquals(mapOf("search" to "", "limit" to "10", "offset" to "0", "match_type" to "service", "id" to "8",
                "venue" to "1,2"), services.queryParameters())
    }

    @Test
    fun pagingQueries() {
        assertEquals(mapOf("limit" to "20", "offset" to "40"), PageRequest(20, 40).queryParameters)
        // The discount type request adds fixed filters to the page's limit and offset.
        assertEquals(mapOf("limit" to "10", "offset" to "0", "available_on_platforms__contains" to "tecitaly",
                "is_benefit" to "false", "is_active" to "true"),
                DiscountTypeRequest.DiscountTypeRequestBuilder().createDiscountTypeRequest(PageRequest(10, 0)).queryParameters())
    }

    @Test
    fun bookingAndWalletRequestsCarryTheBookingPaymentMethod() {
        val booking = BookingRequest.BookingRequestBuilder().setPaymentMethod(PaymentMethod.LOCAL_PAYMENT_METHOD)
                .setUserEmail("ana@example.cl").setStartDate("2026-12-18T10:00:00").createPostBooking()
        // LOCAL_PAYMENT_METHOD is written as "local", and the email lands on a nested user.
        assertEquals("local", booking.payment_method)
        assertEquals("ana@example.cl", booking.user!!.email)
        // use_credits stays null when it is never set.
        assertNull(booking.use_credits)

        val wallet = WalletDetailRequest.WalletDetailRequestBuilder().apply {
            serviceId = 12
            paymentMethod = PaymentMethod.MERCADO_PAGO_PAYMENT_METHOD
        }.createWalletDetailRequest()
        assertEquals(12, wallet.service!!.id)
        // MERCADO_PAGO is written as "credit_card", the same value the store test expects for
        // WebPay.
        assertEquals("credit_card", wallet.payment_method)
    }

    @Test
    fun productOrderBuyerTakesPhoneAndEmailInTheirPlaces() {
        val variant = ProductVariant(5, "SH-300", "Shampoo", "shampoo", "", Price(), null, 3, null, true, ProductAttributes(null, null), Venue())
        val order = ProductOrderRequest.ProductOrderRequestBuilder().createProductOrderRequest(variant, 2, 7, "ana@example.cl", "+56911112222")
        // Buyer takes id, phone and email in that order, while the builder received email before
        // phone.
        assertEquals(ProductOrderRequest.Buyer(7, "+56911112222", "ana@example.cl"), order.buyer)
        // The order id stays null until UpdateProductOrderId sets it through the store.
        assertNull(order.productOrderId)
    }
}
