package io.braneren.bepretty_clientes.payments

import android.content.Context

/**
 * PayU's tokenization: turns a card into the token a payment is made with.
 */
interface PayU {

    fun setAccountId(accId: String?)

    fun setPublicKey(publicKey: String?)

    fun tokenize(ctx: Context?, url: String, card: PayUCard, callback: OnPayUTokenize)

    interface OnPayUTokenize {
        fun onPayUTokenizeSuccess(token: String)
        fun onPayUTokenizeError(message: String)
    }
}
