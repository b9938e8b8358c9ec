/*
 * Declares the booking confirmation actions and the functions that validate, create or update, and
 * pay for a booking, reporting each stage to stores through Dispatcher. validateBooking debounces
 * server validation on the main looper and tracks the waiting runnable in debounceValidateBooking.
 * submitBooking checks the payment method and its form, validates the booking through bookingRepo,
 * then calls createAndPayBooking. That function creates or updates the booking and passes the
 * resulting id to PaymentMethodHandlerRegistry.pay. bookingRepo and the handler are top-level
 * vars, so every call here uses the same instances.
 */
package io.braneren.bepretty_clientes.flux.actions

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.models.BookingAPI
import io.braneren.bepretty_clientes.models.Service
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.models.requestBuilders.BookingRequest
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.payments.ModelPayment
import io.braneren.bepretty_clientes.payments.PaymentMethod
import io.braneren.bepretty_clientes.registry.FormRegistry
import io.braneren.bepretty_clientes.registry.payments.PaymentMethodHandler
import io.braneren.bepretty_clientes.registry.payments.PaymentMethodHandlerRegistry
import io.braneren.bepretty_clientes.repositories.BookingRepository
import io.braneren.bepretty_clientes.repositories.impl.BookingRepositoryImpl
import io.braneren.bepretty_clientes.util.DebounceCallback
import io.braneren.bepretty_clientes.util.DebounceRunnable

/**
 * Type strings for Action.type; each action class below passes one of them to its superclass.
 */
val LOAD_BOOKING_TO_CONFIRM = "load_booking_to_confirm"
val RESET_BOOKING_DATA = "reset_booking_data"

val INVALIDATE_BOOKING = "invalidate_booking"
val SET_BOOKING_COUPON = "set_booking_coupon"

val REQUEST_CREATE_UPDATE_BOOKING = "request_create_update_booking"
val SUCCESS_CREATE_UPDATE_BOOKING = "success_create_update_booking"
val FAIL_CREATE_UPDATE_BOOKING = "fail_create_update_booking"

val REQUEST_VALIDATE_BOOKING = "request_validate_booking"
val SUCCESS_VALIDATE_BOOKING = "success_validate_booking"
val FAIL_VALIDATE_BOOKING = "fail_validate_booking"

val SET_BOOKING_USE_CREDITS = "set_booking_use_credits"

val REQUEST_BOOKING_PAYMENT = "request_booking_payment"
val SUCCESS_BOOKING_PAYMENT = "success_booking_payment"
val FAIL_BOOKING_PAYMENT = "fail_booking_payment"

val LOAD_BOOKING_CONFIRMATION_INFO = "load_booking_confirmation_info"
val CLEAR_BOOKING_CONFIRMATION_INFO = "clear_booking_confirmation_info"


/**
 * Sealed parent of the booking confirmation actions; it passes the type string to Action
 * unchanged.
 */
sealed class BookingConfirmationAction(type: String): Action(type)

class ResetBookingData(): BookingConfirmationAction(RESET_BOOKING_DATA)
class InvalidateBooking() : BookingConfirmationAction(INVALIDATE_BOOKING)

class SetBookingCoupon(val couponCode: String?) : BookingConfirmationAction(SET_BOOKING_COUPON)
class SetBookingUseCredits(val useCredits: Boolean?) : BookingConfirmationAction(SET_BOOKING_USE_CREDITS)

class RequestCreateOrUpdateBooking(): BookingConfirmationAction(REQUEST_CREATE_UPDATE_BOOKING)

class RequestBookingValidation(): BookingConfirmationAction(REQUEST_VALIDATE_BOOKING)

class RequestBookingPayment(): BookingConfirmationAction(REQUEST_BOOKING_PAYMENT)
class SuccessBookingPayment(): BookingConfirmationAction(SUCCESS_BOOKING_PAYMENT)

/**
 * Holds the validation still waiting on the handler, so the next validateBooking call can cancel
 * it; it is null once that validation has run or before the first call.
 */
var debounceValidateBooking: DebounceRunnable<Unit>? = null
/**
 * Bound to the main looper, so the delayed validation runs on the UI thread whichever thread
 * called validateBooking.
 */
var validateBookingDebounceHandler: Handler = Handler(Looper.getMainLooper())

/**
 * A var, so assigning another BookingRepository changes which repository every function in this
 * file calls.
 */
var bookingRepo: BookingRepository = BookingRepositoryImpl()


/**
 * Returns a copy of the request carrying the method and its bookingPaymentMethodString; a null
 * method, or one without a bookingPaymentMethod, gives payment_method null.
 */
fun addSelectedPaymentMethodTo(bookingRequest: BookingRequest, paymentMethod: PaymentMethod?): BookingRequest {
    val bookingPaymentMethodString: String?
    val bookingPaymentMethod = paymentMethod?.bookingPaymentMethod

    if (bookingPaymentMethod != null) {
        bookingPaymentMethodString = bookingPaymentMethod.bookingPaymentMethodString
    } else {
        bookingPaymentMethodString = null
    }

    return bookingRequest.copy(
        selectedPaymentMethod = paymentMethod,
        payment_method = bookingPaymentMethodString
    )
}

// Debounced: a pending validation is replaced by a new one and only runs after one second.
fun validateBooking(ctx: Context, bookingRequest: BookingRequest) {
    // Cancels a validation that is still waiting. For example, calls at 0 ms and 600 ms leave only
    // the second one, which fires at 1600 ms; on the first call the field is null and nothing is
    // removed.
    validateBookingDebounceHandler.removeCallbacks(debounceValidateBooking)

    val runnable = DebounceRunnable(null, object : DebounceCallback<Unit>{
        override fun onFinished(result: Unit?) {
            // Dispatched only when the delay has passed, not on every call.
            Dispatcher.dispatch(RequestBookingValidation())
            // Re-applies the request's own selected method, so payment_method is derived again
            // from that method; the request used is the one captured by the last call.
            bookingRepo.validateBooking(ctx, addSelectedPaymentMethodTo(bookingRequest, bookingRequest.selectedPaymentMethod), object : BookingRepository.BookingValidationListener {
                override fun onBookingValidated(bookingApi: BookingAPI) {
                    Dispatcher.dispatch(SuccessBookingValidation(bookingApi))
                }

                override fun onBookingValidationFailed(error: RestError, couponErrorMessage: String?) {
                    Dispatcher.dispatch(FailBookingValidation(error.message, couponErrorMessage))
                }
            })
            // Cleared once the request is sent, so a later call only cancels runnables that are
            // still waiting, never one that has already run.
            debounceValidateBooking = null
        }
    })
    debounceValidateBooking = runnable

    validateBookingDebounceHandler.postDelayed(runnable, 1000L)
}

/**
 * The null check uses the method already selected on the request, while the form check and the
 * request sent use the paymentMethod argument. Either local check failing dispatches
 * FailBookingValidation with the payment_form_error text.
 */
fun submitBooking(ctx: Context
                  , paymentMethod: PaymentMethod
                  , bookingRequest: BookingRequest
                  , venue: Venue
                  , service: Service
                  , extras: Map<String, Any>? = null
                  , paymentSubmittedListener: PaymentMethodHandler.PaymentSubmittedListener) {

    val errorMsg = ctx.getString(R.string.payment_form_error)

    // Both request actions go out before any check, so after an early failure stores receive these
    // two followed only by FailBookingValidation.
    Dispatcher.dispatch(RequestBookingValidation())
    Dispatcher.dispatch(RequestBookingPayment())

    if (bookingRequest.selectedPaymentMethod == null) {
        Dispatcher.dispatch(FailBookingValidation(errorMsg))
    } else if (!FormRegistry.validate(paymentMethod.paymentMethodString)) {
        Dispatcher.dispatch(FailBookingValidation(errorMsg))
    } else {
        // The booking is created and paid only after the server accepts this validation.
        bookingRepo.validateBooking(ctx, addSelectedPaymentMethodTo(bookingRequest, paymentMethod), object : BookingRepository.BookingValidationListener {
            override fun onBookingValidated(bookingApi: BookingAPI) {
                // putAll lets extras override form keys; for example, form {"a":1} with extras
                // {"a":2} gives {"a":2}. If submit returns null, the extras are dropped and
                // paymentData stays null.
                var paymentData = FormRegistry.submit(paymentMethod.paymentMethodString)?.toMutableMap()

                if (extras != null && paymentData != null) {
                    paymentData.putAll(extras)
                }

                // Runs before SuccessBookingValidation is dispatched. It gets the caller's request
                // rather than the copy, so the booking id it stores lands on the caller's object.
                createAndPayBooking(ctx, paymentMethod, bookingRequest, venue, service, paymentData, paymentSubmittedListener)
                Dispatcher.dispatch(SuccessBookingValidation(bookingApi))
            }

            override fun onBookingValidationFailed(error: RestError, couponErrorMessage: String?) {
                Dispatcher.dispatch(FailBookingValidation(error.message, couponErrorMessage))
            }
        })
    }

}

/**
 * If ctx, the request or the listener is null, it only logs; it dispatches no failure and never
 * calls the listener.
 */
private fun createAndPayBooking(ctx: Context?, paymentMethod: PaymentMethod, bookingRequest: BookingRequest?, venue: Venue, service: Service, paymentData: Map<String, Any>?, paymentSubmittedListener: PaymentMethodHandler.PaymentSubmittedListener?) {
    Dispatcher.dispatch(RequestBookingPayment())

    if (ctx != null && bookingRequest != null && paymentSubmittedListener != null) {
        val bookingAPIListener = object: BookingRepository.BookingAPIListener {
            override fun onDataUpdate(bookingApi: BookingAPI) {
                // Stored on the caller's request so pay can read it. The store puts it into its own
                // request, so a later submit updates this booking instead of creating another.
                bookingRequest.id = bookingApi.id
                Dispatcher.dispatch(SuccessCreateOrUpdateBooking(bookingApi))

                // A missing or non-positive final price switches to LOCAL_PAYMENT_METHOD. For
                // example, 0.0 pays locally and 25.0 uses the chosen method.
                if (bookingApi.final_price != null && bookingApi.final_price.amount > 0.0) {
                    PaymentMethodHandlerRegistry.pay(ctx, bookingRequest.id!!, paymentMethod, ModelPayment.BOOKING, paymentData, paymentSubmittedListener)
                } else {
                    PaymentMethodHandlerRegistry.pay(ctx, bookingRequest.id!!, PaymentMethod.LOCAL_PAYMENT_METHOD, ModelPayment.BOOKING, paymentData, paymentSubmittedListener)
                }
            }

            // Handles a fetched booking exactly like an updated one: it stores the id, dispatches
            // success and pays.
            override fun onDataFetched(bookingApi: BookingAPI) {
                bookingRequest.id = bookingApi.id
                Dispatcher.dispatch(SuccessCreateOrUpdateBooking(bookingApi))

                if (bookingApi.final_price != null && bookingApi.final_price.amount > 0.0) {
                    PaymentMethodHandlerRegistry.pay(ctx, bookingRequest.id!!, paymentMethod, ModelPayment.BOOKING, paymentData, paymentSubmittedListener)
                } else {
                    PaymentMethodHandlerRegistry.pay(ctx, bookingRequest.id!!, PaymentMethod.LOCAL_PAYMENT_METHOD, ModelPayment.BOOKING, paymentData, paymentSubmittedListener)
                }
            }

            // Reports the failure both to stores and to the listener, passing null as the
            // listener's first argument.
            override fun onErrorResponse(errorMessage: String) {
                Dispatcher.dispatch(FailCreateUpdateBooking(errorMessage))
                paymentSubmittedListener.onFail(null, errorMessage)
            }
        }

        // The request sent carries the payment method, while the caller's request object is left
        // unchanged here.
        val updateBookingRequest = addSelectedPaymentMethodTo(bookingRequest, paymentMethod)

        // A non-null id comes from an earlier create, so the booking is updated. Without an id, a
        // new booking is created.
        if (bookingRequest.id != null) {
            Dispatcher.dispatch(RequestCreateOrUpdateBooking())
            bookingRepo.updateBooking(ctx, updateBookingRequest, false, bookingAPIListener)
        } else {
            Dispatcher.dispatch(RequestCreateOrUpdateBooking())
            bookingRepo.createBooking(ctx, updateBookingRequest, false, bookingAPIListener)
        }
    } else {
        Log.d("BookingConfirmationActi", "hasn't Required Fields")
    }


}

/**
 * Dispatches RequestBookingPayment, then delegates to the registry with ModelPayment.BOOKING,
 * passing paymentId and paramId through unchanged.
 */
fun checkBookingPaymentStatus(ctx: Context, paymentId: Int, paramId: Int, paymentMethod: PaymentMethod, paymentData: Map<String, Any>? = null, paymentSubmittedListener: PaymentMethodHandler.PaymentSubmittedListener) {
    Dispatcher.dispatch(RequestBookingPayment())

    PaymentMethodHandlerRegistry.checkPaymentStatus(ctx, paymentId, paramId, paymentMethod, ModelPayment.BOOKING, paymentData, paymentSubmittedListener)
}
