/*
 * Keeps the state of confirming a product order and turns dispatched actions into new state. The
 * object registers with Dispatcher when it is first accessed, and every action goes through
 * handle, which runs reduce and then passes the new and previous state to each listener. reduce
 * builds a fresh immutable copy, returns initialState, or returns the same instance for types it
 * does not handle. A typical run is REQUEST_VALIDATE (validating true), then SUCCESS or FAIL
 * validation, then REQUEST_PRODUCT_ORDER_PAYMENT (paying true) and its success or failure.
 */
package io.braneren.bepretty_clientes.flux.stores

import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.flux.actions.Action
import io.braneren.bepretty_clientes.flux.actions.FAIL_PRODUCT_ORDER_PAYMENT
import io.braneren.bepretty_clientes.flux.actions.FAIL_VALIDATE_PRODUCT_ORDER
import io.braneren.bepretty_clientes.flux.actions.FailProductOrderPayment
import io.braneren.bepretty_clientes.flux.actions.FailProductOrderValidation
import io.braneren.bepretty_clientes.flux.actions.LOAD_PRODUCT_ORDER_TO_CONFIRM
import io.braneren.bepretty_clientes.flux.actions.LoadProductOrderToConfirm
import io.braneren.bepretty_clientes.flux.actions.REQUEST_PRODUCT_ORDER_PAYMENT
import io.braneren.bepretty_clientes.flux.actions.REQUEST_VALIDATE_PRODUCT_ORDER
import io.braneren.bepretty_clientes.flux.actions.RESET_PRODUCT_ORDER_DATA
import io.braneren.bepretty_clientes.flux.actions.SELECT_PAYMENT_OPTION
import io.braneren.bepretty_clientes.flux.actions.SET_PRODUCT_ORDER_COUPON
import io.braneren.bepretty_clientes.flux.actions.SUCCESS_PRODUCT_ORDER_PAYMENT
import io.braneren.bepretty_clientes.flux.actions.SUCCESS_VALIDATE_PRODUCT_ORDER
import io.braneren.bepretty_clientes.flux.actions.SelectPaymentOption
import io.braneren.bepretty_clientes.flux.actions.SuccessProductOrderPayment
import io.braneren.bepretty_clientes.flux.actions.SuccessProductOrderValidation
import io.braneren.bepretty_clientes.flux.actions.UPDATE_PRODUCT_ORDER_ID
import io.braneren.bepretty_clientes.flux.actions.UpdateProductOrderId
import io.braneren.bepretty_clientes.models.ProductOrder
import io.braneren.bepretty_clientes.models.requestBuilders.ProductOrderRequest

object ProductOrderConfirmationStore : Store {
    val COUPON_URI = "/api/v1/coupons/"

    interface StateChangeListener {
        fun onStateChange(state: ProductOrderConfirmationStoreState, previousState: ProductOrderConfirmationStoreState?)
    }

    var state: ProductOrderConfirmationStoreState
    /**
     * Holds no request, no order, and no flags or messages. RESET_PRODUCT_ORDER_DATA returns this
     * exact instance.
     */
    var initialState = ProductOrderConfirmationStoreState(null, null, false, null)

    var subscriptions: MutableList<StateChangeListener> = mutableListOf()

    init {
        Dispatcher.subscribe(this)
        state = initialState
    }

    override fun handle(action: Action) {
        // The old state is kept so it can be compared with the new one and handed to listeners as
        // previousState.
        val currState = state
        state = reduce(currState, action)

        // The new id is stored without notifying anyone. The next notification then uses a
        // previousState that already holds that id, so listeners never see the id change as a
        // difference.
        if (action.type == UPDATE_PRODUCT_ORDER_ID) return // Do not refresh when changing the id

        // Comparison uses data-class equality. An action that leaves every field equal, or an
        // unhandled type that returns the same instance, triggers no callbacks.
        if (state != currState) {
            subscriptions.forEach { it.onStateChange(state, currState) }
        }
    }

    private fun reduce(state: ProductOrderConfirmationStoreState, action: Action): ProductOrderConfirmationStoreState {
        when (action.type) {
            LOAD_PRODUCT_ORDER_TO_CONFIRM -> {
                val prodOrderAction = action as LoadProductOrderToConfirm
                return state.copy(productOrderRequest = prodOrderAction.productOrderRequest)
            }
            REQUEST_VALIDATE_PRODUCT_ORDER -> {
                // Clears both error messages so errors from an earlier attempt are not shown while
                // the new validation runs.
                return state.copy(validating = true, errorMsg = null, couponErrorMessage = null)
            }
            SUCCESS_VALIDATE_PRODUCT_ORDER -> {
                val prodOrderAction = action as SuccessProductOrderValidation
                return state.copy(productOrder = prodOrderAction.productOrder,
                                  productOrderRequest = state.productOrderRequest?.copy(),
                                  validating = false)
            }
            FAIL_VALIDATE_PRODUCT_ORDER -> {
                val prodOrderAction = action as FailProductOrderValidation
                // resetValidationData picks between dropping the validated order and keeping the
                // old one. paying is cleared as well, so a validation failure also ends any
                // payment in progress.
                return state.copy(productOrder = if (prodOrderAction.resetValidationData) null else state.productOrder,
                                  validating = false,
                                  errorMsg = prodOrderAction.errorMsg,
                                  paying = false,
                                  couponErrorMessage = prodOrderAction.couponErrorMessage)
            }
            SET_PRODUCT_ORDER_COUPON -> {
                // Neither field is read from the action. Only the request is copied and errorMsg
                // cleared, while couponErrorMessage is deliberately carried over unchanged.
                return state.copy(productOrderRequest = state.productOrderRequest?.copy(),
                                                errorMsg = null,
                                                couponErrorMessage = state.couponErrorMessage)
            }
            SELECT_PAYMENT_OPTION -> {
                val selectPayOptionAction = action as SelectPaymentOption
                // The request is passed through as it is, so the only visible effect is clearing
                // errorMsg.
                return state.copy(productOrderRequest = state.productOrderRequest,
                                  errorMsg = null)
            }
            RESET_PRODUCT_ORDER_DATA -> {
                return initialState
            }
            REQUEST_PRODUCT_ORDER_PAYMENT -> {
                return state.copy(paying = true)
            }
            SUCCESS_PRODUCT_ORDER_PAYMENT -> {
                val successAction = action as SuccessProductOrderPayment
                // The order returned by the payment replaces the validated one, and payed stays
                // true until reset.
                return state.copy(productOrder = successAction.productOrder,
                                  paying = false,
                                  payed = true)
            }
            FAIL_PRODUCT_ORDER_PAYMENT -> {
                val failAction = action as FailProductOrderPayment
                // payed is left as it was. Only the message and the paying flag change.
                return state.copy(errorMsg = failAction.errorMsg,
                                  paying = false)
            }
            UPDATE_PRODUCT_ORDER_ID -> {
                // This cast smart-casts action, which lets the next line read productOrderId. A
                // null request stays null.
                action as UpdateProductOrderId
                return state.copy(productOrderRequest = state.productOrderRequest?.copy(productOrderId = action.productOrderId))
            }
        }
        // Unhandled action types fall through to here and return the same instance, so handle
        // sends no notification.
        return state
    }

    /**
     * The listener gets the current state straight away with a null previousState, so it can
     * render before any action arrives. The same handler is returned so the caller can keep it and
     * pass it to unsubscribe.
     */
    fun subscribe(stateHandler: StateChangeListener): StateChangeListener {
        subscriptions.add(stateHandler)

        stateHandler.onStateChange(state, null)
        return stateHandler
    }

    fun unsubscribe(stateHandler: StateChangeListener) {
        // The list allows duplicates. A handler subscribed twice is notified twice, and one remove
        // call takes out only one entry.
        subscriptions.remove(stateHandler)
    }

    /**
     * Because this is a data class, its field-by-field equality decides whether handle notifies
     * listeners.
     */
    data class ProductOrderConfirmationStoreState(val productOrderRequest: ProductOrderRequest?,
                                                  val productOrder: ProductOrder?,
                                                  val validating: Boolean = false,
                                                  val errorMsg: String? = null,
                                                  val paying: Boolean = false,
                                                  val payed: Boolean = false,
                                                  val couponErrorMessage: String? = null)
}
