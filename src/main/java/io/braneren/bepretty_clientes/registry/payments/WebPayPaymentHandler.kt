/*
 * Runs a WebPay payment through the payments repository: pay builds a PaymentRequest and posts it,
 * and checkPaymentStatus looks up an existing payment by id. Both paths store the caller's context
 * and listener in fields, then send the repository's result to handlePaymentStatus. That method
 * reports success or failure to the listener, or, for a pending payment on the posting path,
 * starts WebPayActivity for a result. clear nulls the stored context and listener, so any callback
 * that arrives later reports nothing.
 */
package io.braneren.bepretty_clientes.registry.payments

import android.app.Activity
import android.content.Context
import android.content.Intent
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.CreditCard
import io.braneren.bepretty_clientes.models.Payment
import io.braneren.bepretty_clientes.models.requestBuilders.PaymentRequest
import io.braneren.bepretty_clientes.payments.ModelPayment
import io.braneren.bepretty_clientes.payments.PaymentMethod
import io.braneren.bepretty_clientes.repositories.PaymentsRepository
import io.braneren.bepretty_clientes.view.activity.WebPayActivity
import io.sentry.Sentry

/**
 * With oneClick set, the request carries a saved card token, and a pending payment opens the
 * inscription URL instead of the plain payment URL.
 */
class WebPayPaymentHandler(val oneClick: Boolean = false, var paymentsRepository: PaymentsRepository) : PaymentMethodHandler {

    var paymentSubmittedListener: PaymentMethodHandler.PaymentSubmittedListener? = null

    lateinit var payment: Payment

    var context: Context? = null

    var paymentListener: PaymentsRepository.PaymentListener? = null


    companion object {
        /**
         * Key in paymentData whose value must be a CreditCard; createPayment reads it only in
         * oneClick mode.
         */
        @JvmStatic
        val SELECTED_CREDIT_CARD = "selected_credit_card"
    }


    override fun pay(ctx: Context?, paramId: Int, paymentMethod: PaymentMethod, modelPayment: ModelPayment, paymentData: Map<String, Any>?, listener: PaymentMethodHandler.PaymentSubmittedListener) {
        paymentSubmittedListener = listener
        context = ctx
        createPayment(paramId, paymentMethod, modelPayment, paymentData)
    }

    override fun checkPaymentStatus(ctx: Context?, paymentId: Int, paramId: Int, paymentMethod: PaymentMethod, modelPayment: ModelPayment, paymentData: Map<String, Any>?,
                                    listener: PaymentMethodHandler.PaymentSubmittedListener) {
        paymentSubmittedListener = listener
        context = ctx
        paymentListener = object: PaymentsRepository.PaymentListener {

                override fun onErrorPayment(status: String?, errorMsg: String?) {
                    // Without a context this path drops the error silently, even when the server
                    // sent its own message.
                    val defaultMessage = context?.getString(R.string.ERROR_booking_failed) ?: return
                    val msg = errorMsg ?: defaultMessage
                    paymentSubmittedListener?.onFail(null, msg)
                }

                override fun onSuccess(newPayment: Payment) {
                    payment = newPayment
                    // Passes exitOnPending as true, so a payment that is still pending on a status
                    // check is reported as a failure and WebPay is not reopened.
                    paymentSubmittedListener?.let { handlePaymentStatus(context, true, payment, it) }
                }
            }
        paymentsRepository.checkPaymentStatus(context, paymentId, paymentListener)
    }

    override fun clear() {
        context = null
        paymentSubmittedListener = null
    }

    private fun createPayment(paramId: Int, paymentMethod: PaymentMethod, modelPayment: ModelPayment, paymentData: Map<String, Any>?) {

        val paymentRequest = PaymentRequest()
        paymentRequest.setParam_id(paramId.toString())
        paymentRequest.setModel_payment(modelPayment.modelPaymentString)
        paymentRequest.setMethod(paymentMethod.paymentMethodString)

        if (oneClick && paymentData != null && paymentData.containsKey(SELECTED_CREDIT_CARD)) {
            // An unchecked cast, so a value of any other type under this key throws
            // ClassCastException.
            val selectedCreditCard = paymentData[SELECTED_CREDIT_CARD] as CreditCard
            paymentRequest.setCc_token(selectedCreditCard.token)
        }

        paymentListener = object : PaymentsRepository.PaymentListener {

            override fun onErrorPayment(status: String?, errorMsg: String?) {
                // Prefers the server message and falls back to the string resource; if both are
                // unavailable it returns without notifying.
                val msg = errorMsg ?: context?.getString(R.string.ERROR_payment_failed) ?: return
                paymentSubmittedListener?.onFail(status, msg)
            }


            override fun onSuccess(newPayment: Payment) {
                payment = newPayment
                // Passes exitOnPending as false, so a freshly posted pending payment goes on to
                // the WebPay page.
                paymentSubmittedListener?.let { handlePaymentStatus(context, false, payment, it) }
            }
        }

        paymentsRepository.postPayment(context, paymentRequest, paymentListener)

    }


    /**
     * Maps the status to a result: paid calls onSuccess, pending opens WebPay or fails, rejected
     * fails with the payment errors, and any other status fails and is reported to Sentry. The
     * rejected and unknown branches do nothing when context is null.
     */
    private fun handlePaymentStatus(context: Context?, exitOnPending: Boolean, payment: Payment, paymentSubmittedListener: PaymentMethodHandler.PaymentSubmittedListener) {
        if (payment.status == Payment.STATUSPAID) {
            paymentSubmittedListener?.onSuccess()

        } else if (payment.status == Payment.STATUSPENDING) {
            if (!exitOnPending) {
                handlePending(context, payment)
            } else {
                val msg = context!!.getString(R.string.paymentNotCompleted)
                paymentSubmittedListener.onFail(null, msg)
            }
        } else if (payment.status == Payment.STATUSREJECTED && context != null) {
            val msg = "Hubo un error realizando el pago. " + payment.getPaymentErrors()
            paymentSubmittedListener.onFail(Payment.STATUSREJECTED, msg)
        } else if (context != null) {
            paymentSubmittedListener.onFail(null, "Error handling payment $payment")
            // Report the unexpected payment status to Sentry
            try {
                // Throwing and catching here gives Sentry an exception with a stack trace from
                // this point.
                throw Exception()
            } catch (e: Exception) {
                Sentry.capture(e)
            }
        }
    }


    /**
     * The context is force-cast to Activity so the result comes back with WEB_PAY_REQUEST. Without
     * oneClick inscription info, webPayInfo must be non-null or the !! throws.
     */
    private fun handlePending(context: Context?, payment: Payment) {
        val intent: Intent
        if (oneClick && payment.webPayOneClickInfo != null) {
            intent = WebPayActivity.getCallingIntent(context!!, payment.webPayOneClickInfo!!.inscriptionUrl, payment.webPayOneClickInfo!!.inscriptionToken, oneClick)
        } else {
            intent = WebPayActivity.getCallingIntent(context!!, payment.webPayInfo!!.paymentUrl, payment.webPayInfo!!.token, oneClick)
        }
        (context as Activity).startActivityForResult(intent, WebPayActivity.WEB_PAY_REQUEST)
    }



}
