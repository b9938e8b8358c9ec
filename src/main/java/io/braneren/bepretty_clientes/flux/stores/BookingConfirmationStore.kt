/*
 * Keeps the state of one booking confirmation: the booking request, the validation result, the
 * created or updated booking, and flags for validating, creating or updating, and paying. The
 * dispatcher passes each action to handle, reduce turns it into a new state, and listeners hear
 * about it only when the new state is not equal to the old one. A new subscriber gets the current
 * state at once, with a null previous state, and then every later change. Most branches copy the
 * request before changing it, but the create/update success and credit-card payment success
 * branches change objects held by the current state in place.
 */
package io.braneren.bepretty_clientes.flux.stores

import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.flux.actions.Action
import io.braneren.bepretty_clientes.flux.actions.FailBookingPayment
import io.braneren.bepretty_clientes.flux.actions.FailBookingValidation
import io.braneren.bepretty_clientes.flux.actions.FailCreateUpdateBooking
import io.braneren.bepretty_clientes.flux.actions.LOAD_BOOKING_TO_CONFIRM
import io.braneren.bepretty_clientes.flux.actions.FAIL_BOOKING_PAYMENT
import io.braneren.bepretty_clientes.flux.actions.FAIL_CREATE_UPDATE_BOOKING
import io.braneren.bepretty_clientes.flux.actions.FAIL_VALIDATE_BOOKING
import io.braneren.bepretty_clientes.flux.actions.REQUEST_BOOKING_PAYMENT
import io.braneren.bepretty_clientes.flux.actions.REQUEST_CREATE_UPDATE_BOOKING
import io.braneren.bepretty_clientes.flux.actions.REQUEST_VALIDATE_BOOKING
import io.braneren.bepretty_clientes.flux.actions.RESET_BOOKING_DATA
import io.braneren.bepretty_clientes.flux.actions.SELECT_PAYMENT_OPTION
import io.braneren.bepretty_clientes.flux.actions.SET_BOOKING_COUPON
import io.braneren.bepretty_clientes.flux.actions.SET_BOOKING_USE_CREDITS
import io.braneren.bepretty_clientes.flux.actions.SUCCESS_BOOKING_PAYMENT
import io.braneren.bepretty_clientes.flux.actions.SUCCESS_CREATE_UPDATE_BOOKING
import io.braneren.bepretty_clientes.flux.actions.SUCCESS_VALIDATE_BOOKING
import io.braneren.bepretty_clientes.flux.actions.LoadBookingToConfirm
import io.braneren.bepretty_clientes.flux.actions.SelectPaymentOption
import io.braneren.bepretty_clientes.flux.actions.SetBookingCoupon
import io.braneren.bepretty_clientes.flux.actions.SetBookingUseCredits
import io.braneren.bepretty_clientes.flux.actions.SuccessBookingValidation
import io.braneren.bepretty_clientes.flux.actions.SuccessCreateOrUpdateBooking
import io.braneren.bepretty_clientes.models.BookingAPI
import io.braneren.bepretty_clientes.models.requestBuilders.BookingRequest
import io.braneren.bepretty_clientes.payments.BookingPaymentMethod

object BookingConfirmationStore : Store {
  /**
   * Coupons are kept in the request as a path built from this prefix, so the code "ABC" is stored
   * as "/api/v1/coupons/ABC/".
   */
  val COUPON_URI = "/api/v1/coupons/"
  /**
   * Change detection in handle relies on this data class's generated equality.
   */
  data class BookingConfirmationStoreState(
    val bookingRequest: BookingRequest?,
    val validationData: BookingAPI?,
    val bookingData: BookingAPI?,
    val validating: Boolean = false,
    val creatingOrUpdating: Boolean = false,
    val errorMsg: String? = null,
    val paying: Boolean = false,
    val payed: Boolean = false,
    val createdOrUpdated: Boolean = false,
    val couponErrorMessage: String? = null
  )

  interface StateChangeListener {
    fun onStateChange(state: BookingConfirmationStoreState, previousState: BookingConfirmationStoreState?)
  }

  /**
   * Kotlin runs this when the object is first accessed, so the store only receives actions
   * dispatched after that first access.
   */
  init {
    Dispatcher.subscribe(this)
  }

  /**
   * RESET_BOOKING_DATA returns this same instance.
   */
  var initialState = BookingConfirmationStoreState(null, null, null)

  var state = initialState
  var subscriptions: MutableList<StateChangeListener> = mutableListOf()

  override fun handle(action: Action) {
    val previousState = state
    this.state = this.reduce(state, action)
    // Unknown or no-op actions return the same state, so no listener is called for them.
    if (this.state != previousState) {
      for (stateHandler in subscriptions) {
        stateHandler.onStateChange(state, previousState)
      }
    }
  }

  private fun reduce(state: BookingConfirmationStoreState, action: Action): BookingConfirmationStoreState {
    return when (action.type) {
      LOAD_BOOKING_TO_CONFIRM -> state.copy(bookingRequest = (action as LoadBookingToConfirm).bookingRequest)
      REQUEST_VALIDATE_BOOKING -> state.copy(validating = true, errorMsg = null, couponErrorMessage = null)
      SUCCESS_VALIDATE_BOOKING -> {
        val bookingAPI = (action as SuccessBookingValidation).bookingApi
        val bookingReq = state.bookingRequest
        // The request is copied so the previous state's request keeps its old coupon for
        // comparison.
        val bookingReqCopy: BookingRequest? = if (bookingReq != null) bookingReq.copy() else null
        if (bookingReqCopy != null && bookingAPI.coupon != null)
          // The coupon in the validation response decides the request's coupon; if the response
          // has none, the coupon is cleared.
          bookingReqCopy.apply { coupon = COUPON_URI + bookingAPI.coupon.code + "/" }
        else if (bookingReqCopy != null)
          bookingReqCopy.apply { coupon = null }

        // This returns from reduce directly rather than yielding a value from the when branch.
        return state.copy(bookingRequest = bookingReqCopy, validationData = bookingAPI, validating = false)
      }
      FAIL_VALIDATE_BOOKING -> {
        val action = action as FailBookingValidation
        // The action decides whether earlier validation data survives the failure; paying is also
        // cleared, so a failed validation ends a payment in progress.
        state.copy(
          validationData = if (action.resetValidationData) null else state.validationData,
          validating = false,
          errorMsg = action.errorMsg,
          paying = false,
          couponErrorMessage = action.couponErrorMessage
        )
      }
      SET_BOOKING_COUPON -> {
        val bookingReq = state.bookingRequest
        val bookingReqCopy: BookingRequest? = if (bookingReq != null) bookingReq.copy() else null
        var errorMsg: String? = state.couponErrorMessage

        if (bookingReqCopy != null) {
          val couponCode = (action as SetBookingCoupon).couponCode
          // If the built path matches the stored one, the state is returned unchanged. A null code
          // with a null stored coupon also matches, so it does nothing.
          if (bookingReqCopy.coupon == couponCode?.let { COUPON_URI + it + "/" }) return state
          // An empty code such as "" takes the else branch, which clears both the coupon and its
          // error.
          if (couponCode != null && couponCode.isNotEmpty()) {
            bookingReqCopy.coupon = COUPON_URI + couponCode + "/"
          } else {
            errorMsg = null
            bookingReqCopy.coupon = null
          }
        }
        // The general error is always cleared. The coupon error is kept when a new non-empty code
        // is set and cleared when the coupon is removed.
        return state.copy(
          bookingRequest = bookingReqCopy,
          errorMsg = null,
          couponErrorMessage = errorMsg
        )
      }
      SET_BOOKING_USE_CREDITS -> {
        val bookingReq = state.bookingRequest
        val bookingReqCopy: BookingRequest? = if (bookingReq != null) bookingReq.copy() else null

        if (bookingReqCopy != null) {
          val useCredits = (action as SetBookingUseCredits).useCredits
          // Setting the same flag again returns the state unchanged, so listeners are not called.
          if (bookingReqCopy.use_credits == useCredits) return state
          bookingReqCopy.use_credits = useCredits
        }
        state.copy(bookingRequest = bookingReqCopy)
      }
      SELECT_PAYMENT_OPTION -> {
        val action = action as SelectPaymentOption
        // With no request loaded, the request stays null and only the error is cleared.
        state.copy(
          bookingRequest = state.bookingRequest?.copy(
            selectedPaymentMethod = action.paymentOption.paymentMethod
          ),
          errorMsg = null
        )
      }
      RESET_BOOKING_DATA -> {
        initialState
      }
      REQUEST_BOOKING_PAYMENT -> {
        state.copy(
          paying = true
        )
      }
      SUCCESS_BOOKING_PAYMENT -> {
        // Only a credit-card payment marks the stored booking as paid. For other methods, payed is
        // set but is_paid is untouched.
        val isCCPayment = state.bookingRequest?.selectedPaymentMethod?.bookingPaymentMethod == BookingPaymentMethod.CREDIT_CARD_PAYMENT_METHOD
        // This sets the flag on the booking object the previous state also holds, so listeners see
        // it in both states.
        if (isCCPayment) state.bookingData?.is_paid = true

        state.copy(
          paying = false,
          payed = true
        )
      }
      FAIL_BOOKING_PAYMENT -> {
        val action = action as FailBookingPayment
        state.copy(
          errorMsg = action.errorMsg,
          paying = false
        )
      }
      REQUEST_CREATE_UPDATE_BOOKING -> {
        state.copy(
          creatingOrUpdating = true,
          errorMsg = null
        )
      }
      SUCCESS_CREATE_UPDATE_BOOKING -> {
        val bookingData = (action as SuccessCreateOrUpdateBooking).bookingApi
        // The request keeps the booking's id, so a retry updates this booking instead of creating
        // another. Set in place, the request is unchanged for listeners and is not validated again.
        state.bookingRequest?.id = bookingData.id
        state.copy(
          bookingData = bookingData,
          creatingOrUpdating = false,
          createdOrUpdated = true
        )
      }
      FAIL_CREATE_UPDATE_BOOKING -> {
        // Clearing paying here stops a payment flag from staying set after the booking could not
        // be created.
        state.copy(
          errorMsg = (action as FailCreateUpdateBooking).errorMsg,
          creatingOrUpdating = false,
          paying = false
        )
      }
      else -> {
        state
      }
    }
  }

  /**
   * The listener is called right away with a null previous state, so it can render the current
   * state before any action.
   */
  fun subscribe(stateHandler: StateChangeListener): StateChangeListener {
    subscriptions.add(stateHandler)
    stateHandler.onStateChange(state, null)
    return stateHandler
  }

  /**
   * Removing a listener that was never added leaves the list unchanged.
   */
  fun unsubscribe(stateHandler: StateChangeListener) {
    subscriptions.remove(stateHandler)
  }
}
