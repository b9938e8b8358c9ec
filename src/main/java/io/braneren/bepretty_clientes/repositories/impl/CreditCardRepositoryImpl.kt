/*
 * Fetches the credit cards stored for one payment provider at a time. The four public entry points
 * differ only in the PaymentMethod they pass to the shared creditCards helper. That helper sends
 * the method's paymentMethodString to the backend and unwraps the returned page for the listener.
 */
package io.braneren.bepretty_clientes.repositories.impl

import android.content.Context

import io.braneren.bepretty_clientes.models.CreditCard
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestCallback
import io.braneren.bepretty_clientes.network.RestClient
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.payments.PaymentMethod
import io.braneren.bepretty_clientes.repositories.CreditCardRepository

import retrofit.client.Response

class CreditCardRepositoryImpl : CreditCardRepository {

    /**
     * Each one-line override returns whatever creditCards returns, which is Unit. Supporting
     * another provider means one more PaymentMethod value and one more line like these.
     */
    override fun getMercadoPagoCreditCards(ctx: Context, listener: CreditCardRepository.OnCreditCardsFetchedListener) =
        creditCards(ctx, PaymentMethod.MERCADO_PAGO_PAYMENT_METHOD, listener)

    override fun getBrainTreeCreditCards(ctx: Context, listener: CreditCardRepository.OnCreditCardsFetchedListener) =
        creditCards(ctx, PaymentMethod.BRAINTREE_PAYMENT_METHOD, listener)

    override fun getPayUCreditCards(ctx: Context, listener: CreditCardRepository.OnCreditCardsFetchedListener) =
        creditCards(ctx, PaymentMethod.PAY_U_PAYMENT_METHOD, listener)

    override fun getWebPayOneClickCreditCards(ctx: Context, listener: CreditCardRepository.OnCreditCardsFetchedListener) =
        creditCards(ctx, PaymentMethod.WEBPAY_ONE_CLICK_PAYMENT_METHOD, listener)

    /**
     * The request carries only method.paymentMethodString. On success the listener receives only
     * the page's elements, and on failure it receives the RestError itself.
     */
    private fun creditCards(ctx: Context, method: PaymentMethod, listener: CreditCardRepository.OnCreditCardsFetchedListener) {
        RestClient(ctx).apiService.creditCards(method.paymentMethodString, object : RestCallback<Page<CreditCard>>() {
            override fun failure(error: RestError) {
                listener.onFail(error)
            }

            override fun success(creditCards: Page<CreditCard>, response: Response) {
                listener.onSuccess(creditCards.elements)
            }
        })
    }
}
