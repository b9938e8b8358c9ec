/*
 * Describes a booking as a serializable data class of mutable, mostly nullable fields, plus a
 * builder that gathers the values first. Callers chain the builder's setters, each of which stores
 * one value and returns the same builder. They then call createPostBooking to copy everything into
 * a new BookingRequest. On the way, the builder groups the three user strings into a SimpleUser
 * and derives the payment_method string from the chosen PaymentMethod. Nothing is validated, so
 * any field that was never set stays null in the result.
 */
package io.braneren.bepretty_clientes.models.requestBuilders

import io.braneren.bepretty_clientes.models.BookingCard
import io.braneren.bepretty_clientes.payments.PaymentMethod

import java.io.Serializable

/**
 * Every property has a default, so BookingRequest() with no arguments gives an empty request,
 * which createPostBooking relies on before assigning fields one by one.
 */
data class BookingRequest(
                var id: Int? = null,
                var venue_service: String? = null,
                var beauty_provider: String? = null,
                var user: SimpleUser? = null,
                var start_date: String? = null,
                var venue_service_discount: String? = null,
                var message: String? = null,
                var coupon: String? = null,
                var any_beauty_provider: Boolean = false,
                var selectedPaymentMethod: PaymentMethod? = null,
                var payment_method: String? = null,
                var card: BookingCard? = null,
                var use_credits : Boolean? = null
) : Serializable {
    /**
     * Holds the user's contact details; all three fields start null and are filled by the
     * builder's apply block or by direct assignment.
     */
    class SimpleUser : Serializable {
        var email: String? = null
        var name: String? = null
        var phone: String? = null
    }

    /**
     * The builder is mutable and can be reused: each createPostBooking call makes a fresh
     * BookingRequest from whatever values are staged at that moment.
     */
    class BookingRequestBuilder {
        var nestedId: Int? = null
        var nestedVenueService: String? = null
        var nestedBeautyProvider: String? = null
        var nestedUserEmail: String? = null
        var nestedUserPhone: String? = null
        var nestedUserName: String? = null
        var nestedStartDate: String? = null
        var nestedVenueServiceDiscount: String? = null
        var nestedMessage: String? = null
        var nestedCoupon: String? = null
        /**
         * Unlike the other staged values, this one is non-null and defaults to false, so every
         * built request carries an explicit any_beauty_provider.
         */
        var nestedAnyBeautyProvider: Boolean = false
        var nestedPaymentMethod: PaymentMethod? = null
        var nestedCard: BookingCard? = null
        var nestedUseCredits : Boolean? = null

        fun setId(id: Int?): BookingRequestBuilder {
            this.nestedId = id
            return this
        }

        fun setVenueService(venueService: String?): BookingRequestBuilder {
            this.nestedVenueService = venueService
            return this
        }

        fun setBeautyProvider(beautyProvider: String?): BookingRequestBuilder {
            this.nestedBeautyProvider = beautyProvider
            return this
        }

        fun setUserPhone(userPhone: String?): BookingRequestBuilder {
            this.nestedUserPhone = userPhone
            return this
        }

        fun setUserEmail(userEmail: String?): BookingRequestBuilder {
            this.nestedUserEmail = userEmail
            return this
        }

        fun setUserName(userName: String?): BookingRequestBuilder {
            this.nestedUserName = userName
            return this
        }

        fun setStartDate(startDate: String?): BookingRequestBuilder {
            this.nestedStartDate = startDate
            return this
        }

        fun setVenueServiceDiscount(venueServiceDiscount: String?): BookingRequestBuilder {
            this.nestedVenueServiceDiscount = venueServiceDiscount
            return this
        }

        fun setMessage(message: String?): BookingRequestBuilder {
            this.nestedMessage = message
            return this
        }

        fun setCoupon(coupon: String?): BookingRequestBuilder {
            this.nestedCoupon = coupon
            return this
        }

        fun setAnyBeautyProvider(anyBeautyProvider: Boolean): BookingRequestBuilder {
            this.nestedAnyBeautyProvider = anyBeautyProvider
            return this
        }

        fun setPaymentMethod(paymentMethod: PaymentMethod?): BookingRequestBuilder {
            this.nestedPaymentMethod = paymentMethod
            return this
        }

        fun setBookingCard(bookingCard: BookingCard?): BookingRequestBuilder {
            this.nestedCard = bookingCard
            return this
        }

        /**
         * The parameter is a non-null Boolean although the field is nullable, so once this is
         * called, the builder cannot set use_credits back to null.
         */
        fun setUseCredits(useCredits:Boolean): BookingRequestBuilder {
            this.nestedUseCredits = useCredits
            return this
        }

        fun createPostBooking(): BookingRequest {
            val bookingRequest = BookingRequest()

            bookingRequest.id = nestedId
            bookingRequest.any_beauty_provider = nestedAnyBeautyProvider
            bookingRequest.beauty_provider = nestedBeautyProvider
            bookingRequest.coupon = nestedCoupon
            bookingRequest.message = nestedMessage
            bookingRequest.selectedPaymentMethod = nestedPaymentMethod
            // Both steps are null-safe: if no method was set, or it has no bookingPaymentMethod,
            // payment_method stays null, while selectedPaymentMethod still holds the object that
            // was passed in.
            bookingRequest.payment_method = nestedPaymentMethod?.bookingPaymentMethod?.bookingPaymentMethodString
            bookingRequest.start_date = nestedStartDate
            // A SimpleUser is created even when email, name and phone were never set, so user is
            // never null here; only its three fields can be.
            bookingRequest.user = SimpleUser().apply {
                email = nestedUserEmail
                name = nestedUserName
                phone = nestedUserPhone
            }
            bookingRequest.venue_service = nestedVenueService
            bookingRequest.venue_service_discount = nestedVenueServiceDiscount
            bookingRequest.card = nestedCard
            // This is null when setUseCredits was never called; otherwise it is the true or false
            // that was passed.
            bookingRequest.use_credits = nestedUseCredits

            return bookingRequest
        }
    }
}
