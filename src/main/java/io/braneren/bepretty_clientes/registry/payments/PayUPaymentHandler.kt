/*
 * Carries out card payments through PayU. A new card is first tokenized with the country's PayU
 * account and public key, while a saved card reuses its stored token. Either token is then posted
 * to the payments repository as a payment request. Context, caller listener and payment data are
 * held in fields across these asynchronous steps, and clear() empties them so later callbacks find
 * hasRequiredFields() false and stop. A returned payment ends as paid, rejected or unexpected, or,
 * while pending, is checked again every five seconds through the same repository listener.
 */
package io.braneren.bepretty_clientes.registry.payments

import android.content.Context
import android.os.CountDownTimer
import android.util.Log

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.models.CreditCard
import io.braneren.bepretty_clientes.models.Payment
import io.braneren.bepretty_clientes.models.User
import io.braneren.bepretty_clientes.models.requestBuilders.PaymentRequest
import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.payments.ModelPayment
import io.braneren.bepretty_clientes.payments.PayU
import io.braneren.bepretty_clientes.payments.PayUCard
import io.braneren.bepretty_clientes.payments.PayUImpl
import io.braneren.bepretty_clientes.payments.PaymentMethod
import io.braneren.bepretty_clientes.payments.maskCard
import io.braneren.bepretty_clientes.repositories.PaymentsRepository
import io.braneren.bepretty_clientes.util.Libcomun
import io.sentry.Sentry

/**
 * One instance serves successive payments: each pay() call overwrites the stored listener, context
 * and data, so callbacks from an earlier payment report to the latest caller.
 */
class PayUPaymentHandler(var paymentsRepository: PaymentsRepository) : PaymentMethodHandler {

    var paymentSubmittedListener: PaymentMethodHandler.PaymentSubmittedListener? = null
    var context: Context? = null
    /**
     * Can be replaced by assignment; the account id and public key are set on it just before each
     * tokenization rather than once.
     */
    var payu: PayU = PayUImpl()
    var paymentData: Map<String, Any>? = null

    override fun pay(ctx: Context?, paramId: Int, paymentMethod: PaymentMethod, modelPayment: ModelPayment, paymentData: Map<String, Any>?, listener: PaymentMethodHandler.PaymentSubmittedListener) {
        // Stored before the null checks below, and none of the early returns calls it, so the
        // caller hears nothing when context, data or user is missing.
        paymentSubmittedListener = listener

        this.context = ctx
        this.paymentData = paymentData


        if ( ctx == null ) return

        val storageAPI = StorageAPI(context)
        val user: User? = storageAPI.user

        // The stored user is required even for saved cards; for new cards it supplies the
        // cardholder name and id sent to PayU.
        if (paymentData == null || user == null ) {
            return
        }

        val configuration = CountryConfigurationFactory.get(Libcomun.getStoredCountryCode(context))
        // A saved card present in the data skips tokenization and uses its own token; otherwise
        // the raw card fields below must be present.
        val creditCard = paymentData[PayUPaymentHandler.SELECTED_CREDIT_CARD] as CreditCard?

        if ( creditCard == null ) {
            // Credentials come from the configuration for the stored country code on every call,
            // so a country change takes effect on the next payment.
            payu.setAccountId(configuration.payUAccountId)
            payu.setPublicKey(configuration.payUPublicKey)

            // Casts require the card number and card type as String and the expiration month and
            // year as Int; the CVV is not sent here, only later in the payment request.
            payu.tokenize(ctx, configuration.payUEndpoint,
                    PayUCard(paymentData[PayUPaymentHandler.CREDIT_CARD] as String,
                            user.fullName,
                            user.id.toString(),
                            paymentData[PayUPaymentHandler.EXPIRATION_MONTH] as Int,
                            paymentData[PayUPaymentHandler.EXPIRATION_YEAR] as Int,
                            paymentData[PayUPaymentHandler.CARD_TYPE] as String
                    ), object : PayU.OnPayUTokenize {
                        override fun onPayUTokenizeSuccess(token: String) {
                            Log.d("PayUPaymentHandler", "PayU tokenization succeeded")
                            createPayment(paramId, paymentMethod, modelPayment, token)
                        }

                        override fun onPayUTokenizeError(message: String) {
                            Log.d("PayUPaymentHandler", message)
                            // Status is null because no payment request was posted.
                            paymentSubmittedListener?.onFail(null,message)
                        }
                    })
        } else {
            createPayment(paramId, paymentMethod, modelPayment, creditCard.token)
        }

    }

    companion object {
        @JvmStatic
        var SELECTED_CREDIT_CARD = "selected_credit_card"
            private set
        @JvmStatic
        var CREDIT_CARD = "credit_card"
            private set
        @JvmStatic
        var CVV = "cvv"
            private set
        @JvmStatic
        var EXPIRATION_MONTH = "expiration_month"
            private set
        @JvmStatic
        var EXPIRATION_YEAR = "expiration_year"
            private set
        @JvmStatic
        var CARD_TYPE = "card_type"
            private set
    }

    override fun checkPaymentStatus(ctx: Context?, paymentId: Int, paramId: Int, paymentMethod: PaymentMethod, modelPayment: ModelPayment, paymentData: Map<String, Any>?, listener: PaymentMethodHandler.PaymentSubmittedListener) {
        // Do nothing
    }

    /**
     * After this, pending tokenization, post or poll callbacks fail hasRequiredFields() and report
     * nothing.
     */
    override fun clear() {
        context = null
        paymentSubmittedListener = null
        paymentData = null
    }

    private fun hasRequiredFields(): Boolean {
        return context != null && paymentSubmittedListener != null && paymentData != null
    }

    private fun createPayment(paramId: Int, paymentMethod: PaymentMethod, modelPayment: ModelPayment, token: String) {
        // Returns silently if clear() ran while tokenization was in flight.
        if ( !hasRequiredFields() ) return

        val paymentRequest = PaymentRequest()

        // A saved card sends its stored masked number; a new card number is masked here from the
        // raw digits.
        if (paymentData!![PayUPaymentHandler.SELECTED_CREDIT_CARD] != null) {
            val selectedCreditCard = paymentData!![PayUPaymentHandler.SELECTED_CREDIT_CARD] as CreditCard?
            if ( selectedCreditCard != null ) {
                paymentRequest.masked_number = selectedCreditCard.maskedNumber
            }
        } else {
            paymentRequest.masked_number = maskCard(paymentData!![PayUPaymentHandler.CREDIT_CARD] as String?)
        }
        paymentRequest.param_id = paramId.toString()
        paymentRequest.model_payment = modelPayment.modelPaymentString
        paymentRequest.method = paymentMethod.paymentMethodString
        // CARD_TYPE must hold a String even for saved cards, or this cast throws.
        paymentRequest.card_type =  (paymentData!![PayUPaymentHandler.CARD_TYPE] as String)
        paymentRequest.cc_token = token
        paymentRequest.pay_u = PaymentRequest.PayUData()
        // Every PayU request is sent as a single instalment.
        paymentRequest.pay_u?.instalments = 1
        paymentRequest.pay_u?.security_code = paymentData!![PayUPaymentHandler.CVV] as String?
        paymentRequest.pay_u?.expiration_month = paymentData!![PayUPaymentHandler.EXPIRATION_MONTH]?.toString()
        paymentRequest.pay_u?.expiration_year = paymentData!![PayUPaymentHandler.EXPIRATION_YEAR]?.toString()

        // Kept in a field so pending payments can be polled again with the same listener
        val listener = object : PaymentsRepository.PaymentListener {

            override fun onErrorPayment(status: String?, errorMsg: String?) {
                var message = errorMsg

                if ( hasRequiredFields() ) {
                    if (message == null) {
                        // A null server message is replaced by the localized generic failure text.
                        message = context!!.getString(R.string.ERROR_payment_failed)
                    }

                    paymentSubmittedListener!!.onFail(status,message)
                }
            }

            override fun onSuccess(payment: Payment) {
                if (hasRequiredFields()) handlePaymentStatus(context, payment, paymentSubmittedListener!!)
            }

        }
        // Assigned before posting, so the pending branch of handlePaymentStatus always finds it
        // non-null.
        paymentListener = listener
        paymentsRepository.postPayment(context, paymentRequest, listener)
    }

    private fun handlePaymentStatus(context: Context?,
                                    payment: Payment,
                                    paymentSubmittedListener: PaymentMethodHandler.PaymentSubmittedListener) {
        // Paid, pending and rejected are compared by equality against the model's constants; any
        // other status falls to the last branch.
        if (Payment.STATUSPAID == payment.status) {
            paymentSubmittedListener.onSuccess()
        } else if (Payment.STATUSPENDING == payment.status) {
            // Reuses the repository listener, whose onSuccess comes back here, so a payment still
            // pending is checked again after each five-second wait.
            handlePending(context, payment, paymentListener!!)
        } else if (Payment.STATUSREJECTED == payment.status) {
            if (context != null) {
                // Rejection and unknown-status failures are dropped when context is null.
                paymentSubmittedListener.onFail(Payment.STATUSREJECTED,context.getString(R.string.paymentError))
            }
        } else if (context != null) {
            // Unknown statuses report a null status and a message built from the payment's string
            // form.
            paymentSubmittedListener.onFail(null,"Error handling payment " + payment.toString())
            // Throwing and catching produces an exception carrying the current stack trace for
            // Sentry to record.
            try {
                throw Exception()
            } catch (e: Exception) {
                Sentry.capture(e)
            }

        }
    }

    var paymentListener: PaymentsRepository.PaymentListener? = null

    private fun handlePending(context: Context?,
                              payment: Payment,
                              listener: PaymentsRepository.PaymentListener) {
        // The total is 5000 ms with 1000 ms ticks that do nothing; only onFinish acts, issuing one
        // status check with the context captured when polling began.
        object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                paymentsRepository.checkPaymentStatus(context, payment.id, listener)
            }
        }.start()
    }

}
