/*
 * Uses the MercadoPago SDK to fetch identification types, find a card number's payment method and
 * issuers, and turn a new or saved card into a payment token, reporting back through the
 * MercadoPago listener interfaces. setPublicKey must run first: every request needs both a context
 * and pKey, and without them it only logs and returns, never invoking its callback. Each request
 * builds a fresh MercadoPagoServices and answers asynchronously through an anonymous Callback. New
 * cards pass validateCardToken before tokenizing, and failures are tracked through analytics with
 * getError turning cause codes into localized text.
 */
package io.braneren.bepretty_clientes.payments

import android.content.Context
import android.util.Log

import com.mercadopago.android.px.model.CardToken
import com.mercadopago.android.px.model.Cause
import com.mercadopago.android.px.model.IdentificationType
import com.mercadopago.android.px.model.Issuer
import com.mercadopago.android.px.model.PaymentMethod
import com.mercadopago.android.px.model.SavedCardToken
import com.mercadopago.android.px.model.Token
import com.mercadopago.android.px.model.exceptions.ApiException
import com.mercadopago.android.px.model.exceptions.CardTokenException
import com.mercadopago.android.px.services.Callback
import com.mercadopago.android.px.services.MercadoPagoServices

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.CreditCard
import io.braneren.bepretty_clientes.payments.MercadoPago.OnMercadoPagoGetIdentificationTypes
import io.braneren.bepretty_clientes.payments.MercadoPago.OnMercadoPagoGetIssuers
import io.braneren.bepretty_clientes.payments.MercadoPago.OnMercadoPagoGetPaymentMethod
import io.braneren.bepretty_clientes.payments.MercadoPago.OnMercadoPagoTokenizeExistingCard
import io.braneren.bepretty_clientes.payments.MercadoPago.OnMercadoPagoTokenizeNewCard
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.util.analytics.trackers.BePrettyTracker

class MercadoPagoImpl : MercadoPago {

    companion object {
        /**
         * Maps MercadoPago cause codes to localized string resources; only getError reads it, and
         * any code not listed falls back to the generic ERROR_payment_failed text. Keys are
         * matched as exact strings, so "E206" and "206" are different keys.
         */
        val ERROR_CODE_DICTIONARY = mapOf(
                "205" to R.string.mercado_pago_error_code_205,
                "208" to R.string.mercado_pago_error_code_208,
                "209" to R.string.mercado_pago_error_code_209,
                "212" to R.string.mercado_pago_error_code_212,
                "213" to R.string.mercado_pago_error_code_213,
                "214" to R.string.mercado_pago_error_code_214,
                "220" to R.string.mercado_pago_error_code_220,
                "221" to R.string.mercado_pago_error_code_221,
                "224" to R.string.mercado_pago_error_code_224,
                "316" to R.string.mercado_pago_error_code_316,
                "322" to R.string.mercado_pago_error_code_322,
                "323" to R.string.mercado_pago_error_code_323,
                "324" to R.string.mercado_pago_error_code_324,
                "325" to R.string.mercado_pago_error_code_325,
                "326" to R.string.mercado_pago_error_code_326,
                "E206" to R.string.mercado_pago_error_code_E206,
                "E301" to R.string.mercado_pago_error_code_E301,
                "E302" to R.string.mercado_pago_error_code_E302
        )
    }

    /**
     * Set only through setPublicKey; while it is null, every request method logs and returns
     * without calling its callback.
     */
    var pKey: String? = null

    /**
     * Callbacks read this property when they fire, so assigning another tracker also affects
     * requests already in flight.
     */
    var analytics: BePrettyTracker = Analytics.getInstance()

    /**
     * Builds a message for analytics from the exception's causes. Each cause overwrites the
     * previous result, so only the last one counts: causes with codes 205 then 999 give the
     * generic payment-failed text. A null context or exception gives null, as does any exception
     * thrown while reading the causes.
     */
    private fun getError(ctx: Context?, apiException: ApiException?): String? {
        return if (ctx == null || apiException == null) null else try {
            var errorMessage = ""
            for (cause: Cause in apiException.cause) {
                val errorMessageInt = ERROR_CODE_DICTIONARY[cause.code]
                errorMessage = if (errorMessageInt == null) {
                    ctx.getString(R.string.ERROR_payment_failed)
                } else {
                    ctx.getString(errorMessageInt)
                }
            }
            errorMessage
        } catch (ex: Exception) {
            null
        }
    }

    override fun setPublicKey(publicKey: String?) {
        pKey = publicKey
    }

    /**
     * The result reaches the listener through a DocTypesCallback wrapped around callback.
     */
    override fun getDocTypes(ctx: Context?, callback: OnMercadoPagoGetIdentificationTypes) {
        if (ctx == null || pKey == null) {
            Log.d("MERCADO_PAGO", "Context or public key is null")
            return
        }
        // pKey is a mutable property, so the null check above does not smart-cast it and !! is
        // needed.
        val mps = MercadoPagoServices(ctx, pKey!!, null)
        mps.getIdentificationTypes(DocTypesCallback(callback))
    }

    /**
     * Finds the payment method for a card number by fetching the list of payment methods and
     * testing the number against each, in the order received. A null list produces no callback at
     * all. No match and a request failure both report the same error text.
     */
    override fun getPaymentMethod(ctx: Context?, card: MercadoPagoCard, callback: OnMercadoPagoGetPaymentMethod) {
        if (ctx == null || pKey == null) {
            Log.d("MERCADO_PAGO", "Context or public key is null")
            return
        }
        val mps = MercadoPagoServices(ctx, pKey!!, null)

        // Only validateCardNumber is called on this token here; it is never sent to the service.
        val cardToken = CardToken(
                card.number,
                card.expirationMonth,
                card.expirationYear,
                card.securityNumber,
                card.identificationName,
                card.identificationType?.id,
                card.identificationNumber)

        mps.getPaymentMethods(object : Callback<List<PaymentMethod>>() {

            override fun success(paymentMethods: List<PaymentMethod>?) {
                if (paymentMethods != null) {
                    // first payment method that accepts the card number
                    var pMethod:PaymentMethod? = null
                    // validateCardNumber signals a mismatch by throwing CardTokenException, so a
                    // throw moves on to the next method; the first method that does not throw
                    // wins, even if a later one would also accept the number.
                    for (tempPMethod: PaymentMethod in paymentMethods) {
                        try {
                            cardToken.validateCardNumber(tempPMethod)
                            pMethod = tempPMethod
                            break
                        } catch (ex: CardTokenException) {

                        }
                    }

                    if (pMethod == null) {
                        callback.onMercadoPagoGetPaymentMethodError("No ha sido posible obtener los tipos de identificación")
                    } else {
                        callback.onMercadoPagoGetPaymentMethodSuccess(pMethod)
                    }
                }
            }

            override fun failure(apiException: ApiException?) {
                callback.onMercadoPagoGetPaymentMethodError("No ha sido posible obtener los tipos de identificación")
            }

        })
    }

    /**
     * Looks up issuers for a payment method from the card's first six characters, its issuer
     * identification prefix. cardNumber must have at least six characters, or subSequence throws
     * before any request is made. Both outcomes are tracked, and a null issuer list is tracked as
     * a success but reaches no callback.
     */
    override fun getIssuers(ctx: Context?, paymentMethod: PaymentMethod, cardNumber: String, callback: OnMercadoPagoGetIssuers) {
        if (ctx == null || pKey == null) {
            Log.d("MERCADO_PAGO", "Context or public key is null")
            return
        }

        val mps = MercadoPagoServices(ctx, pKey!!, null)

        mps.getIssuers(paymentMethod.id, cardNumber.subSequence(0, 6).toString(), object : Callback<List<Issuer>>() {

            override fun success(emisores: List<Issuer>?) {
                analytics.trackMercadoPagoGetIssuersSuccess()
                if (emisores != null)
                    callback.onMercadoPagoGetIssuersSuccess(emisores)
            }

            override fun failure(apiException: ApiException?) {
                analytics.trackMercadoPagoGetIssuersError(getError(ctx,apiException))
                callback.onMercadoPagoGetIssuersError("No ha sido posible obtener los emissores de la tarjeta")
            }

        })
    }

    /**
     * Validates a new card locally and asks for a token only if every check passes. On success the
     * listener gets the token id, the payment method id and the issuer id, which is null when no
     * issuer was set. A missing payment method is rejected before validation because the number
     * and security-code checks need it.
     */
    override fun tokenizeNewCard(ctx: Context?, card: MercadoPagoCard, callback: OnMercadoPagoTokenizeNewCard) {

        if (ctx == null || pKey == null) {
            Log.d("MERCADO_PAGO", "Context or public key is null")
            return
        }

        val mps = MercadoPagoServices(ctx, pKey!!, null)

        val cardToken = CardToken(
                card.number,
                card.expirationMonth,
                card.expirationYear,
                card.securityNumber,
                card.identificationName,
                card.identificationType?.id,
                card.identificationNumber)

        if(card.paymentMethod == null ) {
            callback.onMercadoPagoTokenizeError(ctx.getString(R.string.ERROR_payment_failed))
            return
        }
        // On failure the tracked card number keeps one character at each end, and the whole middle
        // becomes a single "*". For example, "4509953566233704" becomes "4*4", which also hides
        // the length. The security code is tracked as a single "*".
        if (!validateCardToken(cardToken, card.paymentMethod, card.identificationType)) {
            // only the number's first and last characters are tracked, the rest is masked
            analytics.trackMercadoPagoFormValidationError(
                    card.number.take(1) + "*" + card.number.drop(1).takeLast(1),
                    card.securityNumber?.let { "*" })

            // Form errors use the check-payment string instead of the payment-failed string used
            // for service failures, and no token request is sent.
            callback.onMercadoPagoTokenizeError(ctx.getString(R.string.ERROR_check_payment))
        }else {
            analytics.trackMercadoPagoFormValidationSuccess()
            mps.createToken(cardToken, object : Callback<Token>() {

                override fun success(tkn: Token?) {
                    analytics.trackMercadoPagoTokenizationSuccess()

                    if (tkn != null) {
                        // The !! cannot fail here, because a null paymentMethod returned before
                        // the request was made.
                        callback.onMercadoPagoTokenizeSuccess(tkn.id, card.paymentMethod!!.id, card.cardIssuer?.id)
                    } else {
                        callback.onMercadoPagoTokenizeError(ctx.getString(R.string.ERROR_payment_failed))
                    }
                }

                override fun failure(apiException: ApiException?) {
                    analytics.trackMercadoPagoTokenizationError(getError(ctx,apiException))
                    if (ctx != null) {
                        callback.onMercadoPagoTokenizeError(ctx.getString(R.string.ERROR_payment_failed))
                    }
                }

            })
        }
    }

    /**
     * Tokenizes a stored card by pairing its saved token with a freshly entered security code.
     * Unlike tokenizeNewCard, it runs no local validation, and on success it reports the stored
     * card's id instead of payment method and issuer ids.
     */
    override fun tokenizeExistingCard(ctx: Context?, card: CreditCard, securityCode: String, callback: OnMercadoPagoTokenizeExistingCard) {
        if (ctx == null || pKey == null) {
            Log.d("MERCADO_PAGO", "Context or public key is null")
            return
        }

        val mps = MercadoPagoServices(ctx, pKey!!, null)

        val saveCardToken = SavedCardToken(card.token, securityCode)

        mps.createToken(saveCardToken, object : Callback<Token>() {

            override fun success(tkn: Token?) {
                analytics.trackMercadoPagoTokenizationSuccess()

                if (tkn != null) {
                    callback.onMercadoPagoTokenizeSuccess(tkn.id, card.id)
                } else {
                    callback.onMercadoPagoTokenizeError(ctx.getString(R.string.ERROR_payment_failed))
                }
            }

            override fun failure(apiException: ApiException?) {
                analytics.trackMercadoPagoTokenizationError(getError(ctx,apiException))
                if (ctx != null) {
                    callback.onMercadoPagoTokenizeError(ctx.getString(R.string.ERROR_payment_failed))
                }
            }

        })
    }

    /**
     * Runs every check even after one fails, and returns false if any of them rejects. The number
     * and security-code checks throw on failure, so any exception counts as a rejection, while the
     * expiry, holder-name and identification checks return booleans. The identification number is
     * checked only when a type is given; for example, a null type with a valid number, code, date
     * and name yields true.
     */
    private fun validateCardToken(cardToken: CardToken, paymentMethod: PaymentMethod, identificationType: IdentificationType?) : Boolean {
        var result = true
        try {
            cardToken.validateCardNumber(paymentMethod)
            result = true
        } catch (ex: Exception) {
            result = false
        }

        try {
            cardToken.validateSecurityCode(paymentMethod)
        } catch (ex: Exception) {
            result = false
        }

        if (!cardToken.validateExpiryDate()) {
            result = false
        }

        if (!cardToken.validateCardholderName()) {
            result = false
        }

        if (identificationType != null && !cardToken.validateIdentificationNumber(identificationType)) {
            result = false
        }

        return result
    }
}
