/*
 * Pays through MercadoPago by tokenizing a card and then posting a payment request to the payments
 * repository. The result goes back to the submitted listener. pay keeps the context, listener and
 * data map in fields. The tokenizer callbacks call createPayment, and createPayment's repository
 * listener calls handlePaymentStatus. A pending payment is polled again through handlePending
 * using that same listener. After clear() nulls the fields, each later step checks
 * hasRequiredFields and drops its work.
 */
package io.braneren.bepretty_clientes.registry.payments

import android.content.Context
import android.os.CountDownTimer
import android.util.Log

import com.mercadopago.android.px.model.IdentificationType
import com.mercadopago.android.px.model.Issuer

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.models.CreditCard
import io.braneren.bepretty_clientes.models.Payment
import io.braneren.bepretty_clientes.models.requestBuilders.PaymentRequest
import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.payments.MercadoPago
import io.braneren.bepretty_clientes.payments.MercadoPagoCard
import io.braneren.bepretty_clientes.payments.MercadoPagoImpl
import io.braneren.bepretty_clientes.payments.ModelPayment
import io.braneren.bepretty_clientes.payments.PaymentMethod
import io.braneren.bepretty_clientes.repositories.PaymentsRepository
import io.braneren.bepretty_clientes.util.Libcomun
import io.sentry.Sentry

class MercadoPagoPaymentHandler(var paymentsRepository: PaymentsRepository) : PaymentMethodHandler {
    /**
     * Set by pay and read later inside asynchronous callbacks, so it reflects the most recent pay
     * call.
     */
    var paymentSubmittedListener: PaymentMethodHandler.PaymentSubmittedListener? = null
    var context: Context? = null
    var paymentData: Map<String, Any?>? = null
    /**
     * Created in createPayment and kept here so handlePending can reuse it. A polled status then
     * passes through the same onSuccess and onErrorPayment handling.
     */
    var paymentListener: PaymentsRepository.PaymentListener? = null
    /**
     * A var with a default instance, so another MercadoPago implementation can be assigned before
     * pay is called.
     */
    var mercadoPago: MercadoPago = MercadoPagoImpl()

    companion object {
        // Keys looked up in the paymentData map that is passed to pay.
        @JvmStatic val SELECTED_CREDIT_CARD = "selected_credit_card"
        @JvmStatic val CREDIT_CARD = "credit_card"
        @JvmStatic val CVV = "cvv"
        @JvmStatic val EXPIRATION_MONTH = "expiration_month"
        @JvmStatic val EXPIRATION_YEAR = "expiration_year"
        @JvmStatic val PAYMENT_METHOD = "payment_method"
        @JvmStatic val CARD_ISSUER = "card_issuer"
        @JvmStatic val IDENTIFICATION_NAME = "identification_name"
        @JvmStatic val IDENTIFICATION_TYPE = "identification_type"
        @JvmStatic val IDENTIFICATION_NUMBER = "identification_number"
    }

    override fun pay(
        ctx: Context?,
        paramId: Int,
        paymentMethod: PaymentMethod,
        modelPayment: ModelPayment,
        paymentData: Map<String, Any?>?,
        listener: PaymentMethodHandler.PaymentSubmittedListener
    ) {
        // The fields are assigned before the context check. When the context is null, the method
        // returns without ever calling the listener.
        paymentSubmittedListener = listener
        context = ctx
        this.paymentData = paymentData
        if (context == null) {
            Log.d("MercadoPagoPayment", "context is null")
            return
        }
        // When either paymentData or the stored user is null, nothing is tokenized and the
        // listener is never called.
        val user = StorageAPI(context!!).user
        if (paymentData != null && user != null) {
            val countryCode = Libcomun.getStoredCountryCode(context)
            val countryConfiguration = CountryConfigurationFactory.get(countryCode)
            // The country's public key is set on every pay call, before either tokenize call.
            mercadoPago.setPublicKey(countryConfiguration.mercadoPagoPublicKey)
            // A selected stored card chooses tokenizeExistingCard; without one, the raw card
            // fields in the map are tokenized as a new card.
            val selectedCreditCard = paymentData[SELECTED_CREDIT_CARD] as CreditCard?
            if (selectedCreditCard == null) {
                // The plain as casts throw if their key is missing or holds another type. The as?
                // fields become null instead. The name on the card comes from the stored user, not
                // from the map.
                mercadoPago.tokenizeNewCard(
                    ctx,
                    MercadoPagoCard(
                        number = paymentData[CREDIT_CARD] as String,
                        nameCard = user.fullName,
                        payerId = user.id.toString(),
                        expirationMonth = paymentData[EXPIRATION_MONTH] as Int,
                        expirationYear = paymentData[EXPIRATION_YEAR] as Int,
                        securityNumber = paymentData[CVV] as String,
                        paymentMethod = paymentData[PAYMENT_METHOD] as? com.mercadopago.android.px.model.PaymentMethod,
                        cardIssuer = paymentData[CARD_ISSUER] as? Issuer,
                        identificationNumber = paymentData[IDENTIFICATION_NUMBER] as? String,
                        identificationType = paymentData[IDENTIFICATION_TYPE] as? IdentificationType,
                        identificationName = paymentData[IDENTIFICATION_NAME] as String
                    ),
                    object : MercadoPago.OnMercadoPagoTokenizeNewCard {
                        // A new card yields a card type and an optional issuer id but no card id,
                        // so createPayment gets null for cardId.
                        override fun onMercadoPagoTokenizeSuccess(token: String, cardType: String, cardIssuerId: Long?) {
                            Log.d("MercadoPagoPayment", token)
                            createPayment(paramId, paymentMethod, modelPayment, token, cardType, null, cardIssuerId)
                        }

                        // Tokenization errors are reported with a null error code and the
                        // tokenizer's message.
                        override fun onMercadoPagoTokenizeError(errorMsg: String) {
                            Log.d("MercadoPagoPayment", errorMsg)
                            if (paymentSubmittedListener != null) {
                                paymentSubmittedListener!!.onFail(null, errorMsg)
                            }
                        }
                    }
                )
            } else {
                // A stored card needs only its CVV from the map; the card itself is passed as the
                // CreditCard object.
                mercadoPago.tokenizeExistingCard(
                    ctx,
                    selectedCreditCard,
                    paymentData[CVV] as String,
                    object : MercadoPago.OnMercadoPagoTokenizeExistingCard {
                        // A stored card yields a card id but no card type or issuer id.
                        override fun onMercadoPagoTokenizeSuccess(token: String, cardId: Int) {
                            Log.d("MercadoPagoPayment", token)
                            createPayment(paramId, paymentMethod, modelPayment, token, null, cardId, null)
                        }

                        override fun onMercadoPagoTokenizeError(errorMsg: String) {
                            Log.d("MercadoPagoPayment", errorMsg)
                            if (paymentSubmittedListener != null) {
                                paymentSubmittedListener!!.onFail(null, errorMsg)
                            }
                        }
                    }
                )
            }
        }
    }

    override fun checkPaymentStatus(
        ctx: Context?,
        paymentId: Int,
        paramId: Int,
        paymentMethod: PaymentMethod,
        modelPayment: ModelPayment,
        paymentData: Map<String, Any?>?,
        listener: PaymentMethodHandler.PaymentSubmittedListener
    ) {
    }

    override fun clear() {
        context = null
        paymentSubmittedListener = null
        paymentData = null
    }

    /**
     * All three fields are nulled together by clear(), so a false result means the flow was
     * cancelled or never started.
     */
    private fun hasRequiredFields() : Boolean {
        return context != null && paymentSubmittedListener != null && paymentData != null
    }

    private fun createPayment(
        paramId: Int,
        paymentMethod: PaymentMethod,
        modelPayment: ModelPayment,
        token: String,
        cardType: String?,
        cardId: Int?,
        cardIssuerId: Long?
    ) {
        // When clear() runs before tokenization finishes, no request is posted and the listener
        // hears nothing.
        if (!hasRequiredFields()) {
            Log.d("MercadoPagoPayment", "!hasRequiredFields()")
        } else {
            val paymentRequest = PaymentRequest()
            paymentRequest.param_id = paramId.toString()
            paymentRequest.model_payment = modelPayment.modelPaymentString
            paymentRequest.method = paymentMethod.paymentMethodString
            paymentRequest.cc_token = token
            paymentRequest.mercado_pago = PaymentRequest.MercadoPagoData()
            // Every request sends one instalment.
            paymentRequest.mercado_pago?.instalments = 1

            if (cardType != null) {
                paymentRequest.mercado_pago?.card_type = cardType
            }

            if (cardIssuerId != null) {
                paymentRequest.mercado_pago?.issuer_id = cardIssuerId.toString()
            }

            // The nested card object exists only when a card id came from the existing-card
            // tokenization.
            if (cardId != null) {
                paymentRequest.mercado_pago?.card = PaymentRequest.Card()
                paymentRequest.mercado_pago?.card?.id = cardId
            }

            // The selected card's id overwrites the tokenized id. The card?. chain only assigns if
            // the card object was created above. For example, stored card 7 tokenized with cardId
            // 42 ends up sending id 7.
            val creditCard = paymentData!![SELECTED_CREDIT_CARD] as CreditCard?
            if (creditCard != null) {
                paymentRequest.mercado_pago?.card?.id = creditCard.id
            }

            paymentListener = object : PaymentsRepository.PaymentListener {
                override fun onSuccess(payment: Payment) {
                    // Context and the submitted listener are read when the response arrives, not
                    // when the request was sent; after clear() the response is dropped.
                    if (hasRequiredFields()) handlePaymentStatus(context, payment, paymentSubmittedListener!!)
                }

                // A null message from the server is replaced by the localized payment-failed
                // string.
                override fun onErrorPayment(errorCode: String?, errorMsg: String?) {
                    if (hasRequiredFields()) {
                        paymentSubmittedListener!!.onFail(
                            errorCode,
                            errorMsg ?: context!!.getString(R.string.ERROR_payment_failed)
                        )
                    }
                }
            }
            paymentsRepository.postPayment(
                context,
                paymentRequest,
                paymentListener!!
            )
        }
    }

    private fun handlePaymentStatus(
        context: Context?,
        payment: Payment,
        paymentSubmittedListener: PaymentMethodHandler.PaymentSubmittedListener?
    ) {
        // Paid calls onSuccess. Pending starts another poll. Rejected fails with the
        // STATUSREJECTED code. Any other status fails generically. For the rejected and other
        // cases, a null context means no callback at all.
        if (Payment.STATUSPAID == payment.status) {
            paymentSubmittedListener?.onSuccess()
        } else if (Payment.STATUSPENDING == payment.status) {
            // Passes the stored repository listener, so the poll result comes back through
            // onSuccess and into this method again. This repeats every five seconds for as long as
            // the status stays pending.
            handlePending(context, payment, paymentListener!!)
        } else if (Payment.STATUSREJECTED == payment.status && context != null) {
            paymentSubmittedListener!!.onFail(
                Payment.STATUSREJECTED,
                context.getString(R.string.paymentError)
            )
        } else if (context != null) {
            paymentSubmittedListener!!.onFail(null, "Error handling payment $payment")
            try {
                // Throwing and catching a fresh exception gives Sentry a stack trace for the
                // unexpected status.
                throw Exception()
            } catch (e: Exception) {
                Sentry.capture(e)
            }
        }
    }

    // Checks the payment status again after five seconds.
    private fun handlePending(context: Context?, payment: Payment, listener: PaymentsRepository.PaymentListener) {
        // Ticks every 1000 ms are ignored; only onFinish after 5000 ms matters. The timer is not
        // stored, so clear() cannot cancel it. A late result is still dropped by
        // hasRequiredFields.
        object : CountDownTimer(5000L, 1000L) {
            override fun onTick(l: Long) {}
            override fun onFinish() {
                paymentsRepository.checkPaymentStatus(
                    context,
                    payment.id,
                    listener
                )
            }
        }.start()
    }
}
