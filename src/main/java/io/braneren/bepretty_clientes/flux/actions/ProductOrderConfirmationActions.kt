/*
 * Builds the actions and calls that turn a product order request into a paid order.
 * submitProductOrder is the entry point. It hands off to createAndPayProductOrder, which gathers
 * form data from FormRegistry under the payment method's key and merges in any extras. If the
 * request already carries an order id, it pays that order straight away. Otherwise it validates
 * the form, creates the order through productOrderRepo, writes the new id back onto the request,
 * and then pays. Store updates go out through Dispatcher, while the payment outcome reaches the
 * caller through the PaymentSubmittedListener.
 */
package io.braneren.bepretty_clientes.flux.actions

import android.content.Context
import android.os.Handler
import android.os.Looper

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.models.ProductOrder
import io.braneren.bepretty_clientes.models.requestBuilders.ProductOrderRequest
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.payments.ModelPayment
import io.braneren.bepretty_clientes.payments.PaymentMethod
import io.braneren.bepretty_clientes.registry.FormRegistry
import io.braneren.bepretty_clientes.registry.payments.PaymentMethodHandler.PaymentSubmittedListener
import io.braneren.bepretty_clientes.registry.payments.PaymentMethodHandlerRegistry
import io.braneren.bepretty_clientes.repositories.ProductOrderRepository
import io.braneren.bepretty_clientes.repositories.impl.ProductOrderRepositoryImpl
import io.braneren.bepretty_clientes.util.DebounceRunnable

/**
 * Each string is passed to an Action constructor as the type of a dispatched action.
 */
val FAIL_PRODUCT_ORDER_PAYMENT = "fail_product_order_payment"
val FAIL_VALIDATE_PRODUCT_ORDER = "fail_validate_product_order"
val INVALIDATE_PRODUCT_ORDER = "invalidate_product_order"
val LOAD_PRODUCT_ORDER_TO_CONFIRM = "load_product_order_to_confirm"
val REQUEST_PRODUCT_ORDER_PAYMENT = "request_product_order_payment"
val REQUEST_VALIDATE_PRODUCT_ORDER = "request_validate_product_order"
val RESET_PRODUCT_ORDER_DATA = "reset_product_order_data"
val SET_PRODUCT_ORDER_COUPON = "set_product_order_coupon"
val SUCCESS_PRODUCT_ORDER_PAYMENT = "success_product_order_payment"
val SUCCESS_VALIDATE_PRODUCT_ORDER = "success_validate_product_order"
val UPDATE_PRODUCT_ORDER_ID = "update_product_order_id"
val LOAD_PRODUCT_ORDER_CONFIRMATION_INFO = "load_product_order_confirmation_info"
val CLEAR_PRODUCT_ORDER_CONFIRMATION_INFO = "clear_product_order_confirmation_info"

class RequestProductOrderPayment : Action(REQUEST_PRODUCT_ORDER_PAYMENT)
/**
 * Dispatched once the repository returns a newly created order, carrying that order's id.
 */
class UpdateProductOrderId(val productOrderId: Int) : Action(UPDATE_PRODUCT_ORDER_ID)
class ResetProductOrderData : Action(RESET_PRODUCT_ORDER_DATA)

/**
 * Declared var, so it can be reassigned; each call here reads whatever repository it holds at call
 * time.
 */
var productOrderRepo: ProductOrderRepository = ProductOrderRepositoryImpl()
var debounceValidateProductOrder: DebounceRunnable<Unit>? = null
/**
 * Bound to the main looper, so any runnable posted to it runs on the UI thread.
 */
var validateProductOrderDebounceHandler = Handler(Looper.getMainLooper())

/**
 * Dispatches the request action before any form or network work starts, then delegates the whole
 * flow.
 */
fun submitProductOrder(context: Context, productOrderRequest: ProductOrderRequest, paymentMethod: PaymentMethod, paymentSubmittedListener: PaymentSubmittedListener, extras: Map<String, Any>? = null) {
    Dispatcher.dispatch(RequestProductOrderPayment())
    createAndPayProductOrder(context, productOrderRequest, paymentMethod, paymentSubmittedListener, extras)
}

private fun createAndPayProductOrder(context: Context, productOrderRequest: ProductOrderRequest, paymentMethod: PaymentMethod, paymentSubmittedListener: PaymentSubmittedListener, extras: Map<String, Any>?) {
    Dispatcher.dispatch(RequestProductOrderPayment())

    // If submit returns null, paymentData stays null; the safe call on putAll then drops the
    // extras, and null is what gets passed to pay.
    var paymentData = FormRegistry.submit(paymentMethod.paymentMethodString)?.toMutableMap()
    if (extras != null) paymentData?.putAll(extras)

    // A non-null id means an earlier attempt already created the order. Paying it again avoids
    // creating a second order, and the form validation below is skipped on this path.
    if (productOrderRequest.productOrderId != null) {
        PaymentMethodHandlerRegistry.pay(context, productOrderRequest.productOrderId!!, paymentMethod, ModelPayment.PRODUCT_ORDER, paymentData, paymentSubmittedListener)
        return
    }

    // Only new orders reach this check. A failed form dispatches a localized error and returns
    // before any network call is made.
    if (!FormRegistry.validate(paymentMethod.paymentMethodString)) {
        Dispatcher.dispatch(FailProductOrderValidation(context.getString(R.string.payment_form_error)))
        return
    }

    // Creation is asynchronous. Payment only starts inside onSuccess, once the server has assigned
    // an id.
    productOrderRepo.createProductOrder(context, productOrderRequest, object : ProductOrderRepository.ProductOrderRetrievedListener {
        override fun onSuccess(productOrder: ProductOrder) {
            Dispatcher.dispatch(UpdateProductOrderId(productOrder.id))
            // save id from returned product order to reuse in case orders fails
            productOrderRequest.productOrderId = productOrder.id
            // Create corresponding payment handle
            PaymentMethodHandlerRegistry.pay(context, productOrder.id, paymentMethod, ModelPayment.PRODUCT_ORDER, paymentData, paymentSubmittedListener)
        }

        override fun onFail(error: RestError) {
            // The numeric code is passed on as text, so a code of 404 reaches the listener as
            // "404".
            paymentSubmittedListener.onFail(error.code.toString(), error.message)
        }
    })
}

/**
 * Delegates the status lookup to the registry under the PRODUCT_ORDER model type. paymentData is
 * null unless the caller supplies it.
 */
fun checkProductOrderPaymentStatus(ctx: Context, paymentId: Int, paramId: Int, paymentMethod: PaymentMethod, paymentData: Map<String, Any>? = null, paymentSubmittedListener: PaymentSubmittedListener) {
    Dispatcher.dispatch(RequestProductOrderPayment())
    PaymentMethodHandlerRegistry.checkPaymentStatus(ctx, paymentId, paramId, paymentMethod, ModelPayment.PRODUCT_ORDER, paymentData, paymentSubmittedListener)
}
