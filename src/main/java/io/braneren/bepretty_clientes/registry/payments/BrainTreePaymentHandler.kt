/*
 * Charges a payment through Braintree and reports the outcome to a PaymentSubmittedListener. pay
 * stores the context, listener and payment data. It then either tokenizes raw card fields through
 * the BraintreeFragment and waits for a nonce, or goes straight on with a saved card.
 * createPayment posts the request through PaymentsRepositoryImpl, whose listener sends the
 * returned Payment into handlePaymentStatus. A pending payment is re-checked after five seconds
 * with the same listener, and clear empties the shared state so later callbacks do nothing.
 */
package io.braneren.bepretty_clientes.registry.payments

import android.content.Context
import android.os.CountDownTimer

import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.Card
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener
import com.braintreepayments.api.models.CardBuilder
import com.braintreepayments.api.models.PaymentMethodNonce
import com.crashlytics.android.Crashlytics

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.CreditCard
import io.braneren.bepretty_clientes.models.Payment
import io.braneren.bepretty_clientes.models.requestBuilders.PaymentRequest
import io.braneren.bepretty_clientes.payments.ModelPayment
import io.braneren.bepretty_clientes.payments.PaymentMethod
import io.braneren.bepretty_clientes.registry.payments.PaymentMethodHandler.PaymentSubmittedListener
import io.braneren.bepretty_clientes.repositories.PaymentsRepository
import io.braneren.bepretty_clientes.repositories.impl.PaymentsRepositoryImpl
import io.sentry.Sentry

class BrainTreePaymentHandler : PaymentMethodHandler {

    /**
     * pay sets these three fields, and every later callback reads them; hasRequiredFields checks
     * all three before any result is delivered.
     */
    var context: Context? = null
    var paymentSubmittedListener: PaymentSubmittedListener? = null
    var paymentData: Map<String, Any>? = null
    val paymentsRepository = PaymentsRepositoryImpl()
    /**
     * Holds the listener that createPayment built, so handlePending can re-check a pending payment
     * with it.
     */
    var paymentListener: PaymentsRepository.PaymentListener? = null

    companion object {
        @JvmStatic val BRAINTREE_FRAGMENT = "braintree_fragment"
        @JvmStatic val SELECTED_CREDIT_CARD = "selected_credit_card"
        @JvmStatic val CREDIT_CARD = "credit_card"
        @JvmStatic val CVV = "cvv"
        @JvmStatic val EXPIRATION_MONTH = "expiration_month"
        @JvmStatic val EXPIRATION_YEAR = "expiration_year"
        @JvmStatic val EXPIRATION_DATE = "expiration_date"
    }

    override fun pay(ctx: Context?, paramId: Int, paymentMethod: PaymentMethod, modelPayment: ModelPayment, paymentData: Map<String, Any>?, listener: PaymentSubmittedListener) {
        paymentSubmittedListener = listener
        context = ctx
        this.paymentData = paymentData
        // With no selected credit card, the raw card fields are tokenized; otherwise the saved
        // card's token is used and no nonce is needed.
        if (paymentData != null && paymentData[BRAINTREE_FRAGMENT] != null) {
            if (paymentData[SELECTED_CREDIT_CARD] == null) {
                val braintreeFragment = paymentData[BRAINTREE_FRAGMENT] as BraintreeFragment

                // Each cast throws if its entry is missing or is not a String.
                val cardBuilder = CardBuilder()
                        .cardNumber(paymentData[CREDIT_CARD] as String)
                        .cvv(paymentData[CVV] as String)
                        .expirationDate(paymentData[EXPIRATION_DATE] as String)

                // Tokenization finishes asynchronously, so the payment is created only once the
                // fragment delivers the nonce.
                braintreeFragment.addListener(PaymentMethodNonceCreatedListener { paymentMethodNonce: PaymentMethodNonce ->
                    createPayment(paramId, paymentMethod, modelPayment, paymentMethodNonce)
                })

                Card.tokenize(braintreeFragment, cardBuilder)
            } else {
                createPayment(paramId, paymentMethod, modelPayment, null)
            }
        } else if (ctx != null) {
            // Reached only when a context exists; if the data is missing and ctx is null too,
            // listener is never called.
            val exception = Exception("Unexpected error in payment: Missing payment data or Braintree Fragment")
            Crashlytics.logException(exception)
            val errorMsg = ctx.getString(R.string.paymentError)
            listener.onFail(null, errorMsg)
        }
    }

    /**
     * Afterwards hasRequiredFields is false, so a nonce, repository response or pending re-check
     * that arrives later is dropped.
     */
    override fun clear() {
        context = null
        paymentSubmittedListener = null
        paymentData = null
    }

    private fun hasRequiredFields(): Boolean {
        return context != null && paymentSubmittedListener != null && paymentData != null
    }

    //region Payment

    private fun createPayment(paramId: Int, paymentMethod: PaymentMethod, modelPayment: ModelPayment, nonce: PaymentMethodNonce?) {
        if (hasRequiredFields()) {
            val paymentRequest = PaymentRequest()
            paymentRequest.param_id = paramId.toString()
            paymentRequest.model_payment = modelPayment.getModelPaymentString()
            paymentRequest.method = paymentMethod.getPaymentMethodString()
            // A selected card takes priority over a nonce, and a fresh nonce also asks for the
            // card to be stored; with neither, the request carries no card data.
            val creditCard = paymentData!![SELECTED_CREDIT_CARD] as CreditCard?
            if (creditCard != null) {
                paymentRequest.cc_token = creditCard.token
            } else if (nonce != null) {
                paymentRequest.nonce = nonce.nonce
                paymentRequest.store_card = true
            }

            val listener = object : PaymentsRepository.PaymentListener {

                override fun onErrorPayment(status: String?, errorMsg: String?) {
                    if (hasRequiredFields()) {
                        val errorMsgParsed = errorMsg ?: context!!.getString(R.string.ERROR_payment_failed)
                        paymentSubmittedListener!!.onFail(status, errorMsgParsed)
                    }
                }

                override fun onSuccess(payment: Payment) {
                    if (hasRequiredFields()) handlePaymentStatus(context, payment, paymentSubmittedListener!!)
                }

            }
            paymentListener = listener

            paymentsRepository.postPayment(context, paymentRequest, listener)
        }
    }

    private fun handlePaymentStatus(context: Context?, payment: Payment, paymentSubmittedListener: PaymentSubmittedListener) {
        // Checks paid, then pending, then rejected; with a null context, a status other than paid
        // or pending reports nothing.
        when {
            Payment.STATUSPAID == payment.status -> paymentSubmittedListener?.onSuccess()
            // The re-check answer returns through onSuccess into this method again, so a payment
            // that stays pending is polled every five seconds with no limit.
            Payment.STATUSPENDING == payment.status -> handlePending(context, payment, paymentListener!!)
            context != null && Payment.STATUSREJECTED == payment.status -> paymentSubmittedListener.onFail(Payment.STATUSREJECTED, context.getString(R.string.paymentError))
            // Any other status fails with no status code, and a freshly thrown exception is sent
            // to Sentry so the case is recorded with a stack trace.
            context != null -> {
                paymentSubmittedListener.onFail(null, "Error handling payment " + payment.toString())
                try {
                    throw Exception()
                } catch (e: Exception) {
                    Sentry.capture(e)
                }
            }
        }
    }

    private fun handlePending(context: Context?, payment: Payment, listener: PaymentsRepository.PaymentListener) {
        // Only onFinish matters: with a 5000 ms total and a 1000 ms interval, the ticks are
        // ignored and the status is requested once, five seconds later.
        object : CountDownTimer(5000, 1000) {

            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                paymentsRepository.checkPaymentStatus(context, payment.id, listener)
            }
        }.start()
    }

    //endregion Payment

    override fun checkPaymentStatus(ctx: Context?, paymentId: Int, paramId: Int, paymentMethod: PaymentMethod, modelPayment: ModelPayment, paymentData: Map<String, Any>?, listener: PaymentSubmittedListener) {
        //Do nothing.
    }
}
