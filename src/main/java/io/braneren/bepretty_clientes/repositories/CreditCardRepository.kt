/*
 * Declares four fetches, one each for MercadoPago, Braintree, PayU and WebPay OneClick. All four
 * share OnCreditCardsFetchedListener, which receives either a list of CreditCard or a RestError.
 */
package io.braneren.bepretty_clientes.repositories

import android.content.Context
import io.braneren.bepretty_clientes.models.CreditCard
import io.braneren.bepretty_clientes.network.RestError

/**
 * The user's saved cards, one list per payment provider.
 */
interface CreditCardRepository {

    fun getMercadoPagoCreditCards(ctx: Context, listener: OnCreditCardsFetchedListener)

    fun getBrainTreeCreditCards(ctx: Context, listener: OnCreditCardsFetchedListener)

    fun getPayUCreditCards(ctx: Context, listener: OnCreditCardsFetchedListener)

    fun getWebPayOneClickCreditCards(ctx: Context, listener: OnCreditCardsFetchedListener)

    interface OnCreditCardsFetchedListener {
        fun onSuccess(creditCards: List<CreditCard>)
        fun onFail(restError: RestError)
    }
}
