/*
 * Payment actions are built here and sent through the shared Dispatcher, either as a single value
 * or as the outcome of an asynchronous lookup. The setter functions wrap one value in an action
 * and dispatch it at once. Each fetch function first dispatches a Request action and then starts a
 * call on a freshly created repository or Mercado Pago client. The callback of that call later
 * dispatches the matching Success action with the list, or the Fail action with a message.
 * Listeners therefore always see the Request action before that call's result.
 */
package io.braneren.bepretty_clientes.flux.actions

import android.content.Context

import com.mercadopago.android.px.model.IdentificationType

import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.models.CreditCard
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.payments.MercadoPago
import io.braneren.bepretty_clientes.payments.MercadoPagoImpl
import io.braneren.bepretty_clientes.repositories.CreditCardRepository
import io.braneren.bepretty_clientes.repositories.impl.CreditCardRepositoryImpl
import io.braneren.bepretty_clientes.util.Libcomun

/**
 * Action type keys, grouped by card source into request, success and fail triples. Each Action
 * subclass below passes one of them to Action's constructor.
 */
val REQUEST_MERCADO_PAGO_IDENTIFICATION_TYPES = "request_mercado_pago_identification_types"
val REQUEST_PAY_U_CREDIT_CARDS = "request_pay_u_credit_cards"
val REQUEST_MERCADO_PAGO_CREDIT_CARDS = "request_mercado_pago_credit_cards"
val REQUEST_BRAINTREE_CREDIT_CARDS = "request_braintree_credit_cards"
val REQUEST_WEBPAY_ONE_CLICK_CREDIT_CARDS = "request_webpay_oneclick_credit_cards"
val SUCCESS_MERCADO_PAGO_IDENTIFICATION_TYPES = "success_mercado_pago_identification_types"
val SUCCESS_PAY_U_CREDIT_CARDS = "success_pay_u_credit_cards"
val SUCCESS_MERCADO_PAGO_CREDIT_CARDS = "success_mercado_pago_credit_cards"
val SUCCESS_BRAINTREE_CREDIT_CARDS = "success_braintree_credit_cards"
val SUCCESS_WEBPAY_ONE_CLICK_CREDIT_CARDS = "success_webpay_oneclick_credit_cards"
val FAIL_MERCADO_PAGO_IDENTIFICATION_TYPES = "fail_mercado_pago_identification_types"
val FAIL_PAY_U_CREDIT_CARDS = "fail_pay_u_credit_cards"
val FAIL_MERCADO_PAGO_CREDIT_CARDS = "fail_mercado_pago_credit_cards"
val FAIL_BRAINTREE_CREDIT_CARDS = "fail_braintree_credit_cards"
val FAIL_WEBPAY_ONE_CLICK_CREDIT_CARDS = "fail_webpay_oneclick_credit_cards"
val SET_CREDIT_CARD_SECURITY_CODE = "set_credit_card_security_code"
val SET_CREDIT_CARD_NUMBER = "set_credit_card_number"
val SET_CREDIT_CARD_DATE = "set_credit_card_date"
val RESET_PAYMENT_DATA = "reset_payment_data"
val LOAD_PAYMENT_OPTIONS = "load_payment_options"
val SELECT_PAYMENT_OPTION = "select_payment_option"

class RequestMercadoPagoIdentificationTypes : Action(REQUEST_MERCADO_PAGO_IDENTIFICATION_TYPES)
class RequestMercadoPagoCreditCards : Action(REQUEST_MERCADO_PAGO_CREDIT_CARDS)
class RequestBrainTreeCreditCards : Action(REQUEST_BRAINTREE_CREDIT_CARDS)
class RequestPayUCreditCards : Action(REQUEST_PAY_U_CREDIT_CARDS)
class RequestWebPayOneClickCreditCards : Action(REQUEST_WEBPAY_ONE_CLICK_CREDIT_CARDS)
/**
 * The payload properties are nullable, so a null argument reaches listeners as null rather than
 * being rejected here.
 */
class SetCreditCardNumber(val creditCardNumber: String?) : Action(SET_CREDIT_CARD_NUMBER)
class SetCreditCardSecurityCode(val creditCardSecurityCode: String?) : Action(SET_CREDIT_CARD_SECURITY_CODE)
/**
 * Month and year are separate nullable values, so one can be null while the other is set.
 */
class SetCreditCardExpirationDate(val expirationMonth: Int?, val expirationYear: Int?) : Action(SET_CREDIT_CARD_DATE)
class ResetPaymentData : Action(RESET_PAYMENT_DATA)

fun setCreditCardNumber(creditCardNumber: String?) {
    Dispatcher.dispatch(SetCreditCardNumber(creditCardNumber))
}

fun setCreditCardSecurityCode(creditCardSecurityCode: String?) {
    Dispatcher.dispatch(SetCreditCardSecurityCode(creditCardSecurityCode))
}

fun setCreditCardExpirationDate(expirationMonth: Int?, expirationYear: Int?) {
    Dispatcher.dispatch(SetCreditCardExpirationDate(expirationMonth, expirationYear))
}

/**
 * A new MercadoPagoImpl is built on every call, so no key or state carries over between calls.
 */
fun fetchMercadoPagoIdentificationTypes(ctx: Context) {
    val mercadoPago = MercadoPagoImpl()
    // The country comes from the stored country code, and its public key is set before
    // getDocTypes, so the lookup runs with that country's key.
    val country = CountryConfigurationFactory.get(Libcomun.getStoredCountryCode(ctx))
    mercadoPago.setPublicKey(country.mercadoPagoPublicKey)
    // This is dispatched before getDocTypes starts, so the request action comes first even if the
    // callback fires straight away.
    Dispatcher.dispatch(RequestMercadoPagoIdentificationTypes())
    mercadoPago.getDocTypes(ctx, object : MercadoPago.OnMercadoPagoGetIdentificationTypes {
        override fun onMercadoPagoGetIdentificationTypesSuccess(identificationTypes: List<IdentificationType>) {
            // Only one of these two callbacks dispatches for a given lookup. The list is passed on
            // unchanged, including when it is empty.
            Dispatcher.dispatch(SuccessMercadoPagoIdentificationTypes(identificationTypes))
        }

        override fun onMercadoPagoGetIdentificationTypesError(message: String) {
            Dispatcher.dispatch(FailMercadoPagoIdentificationTypes(message))
        }
    })
}

/**
 * Saved cards come from CreditCardRepositoryImpl. A new instance is made per call, and no result
 * is cached here.
 */
fun fetchMercadoPagoCreditCards(ctx: Context) {
    val creditCardRepository = CreditCardRepositoryImpl()
    Dispatcher.dispatch(RequestMercadoPagoCreditCards())
    creditCardRepository.getMercadoPagoCreditCards(ctx, object :
            CreditCardRepository.OnCreditCardsFetchedListener {
        override fun onSuccess(creditCards: List<CreditCard>) {
            Dispatcher.dispatch(SuccessMercadoPagoCreditCards(creditCards))
        }

        override fun onFail(restError: RestError) {
            // Only restError.message is forwarded, so listeners never get the rest of the
            // RestError.
            Dispatcher.dispatch(FailMercadoPagoCreditCards(restError.message))
        }
    })
}

/**
 * Braintree cards follow the same request, success and fail order, using the Braintree action
 * types.
 */
fun fetchBrainTreeCreditCards(ctx: Context) {
    val creditCardRepository = CreditCardRepositoryImpl()
    Dispatcher.dispatch(RequestBrainTreeCreditCards())
    creditCardRepository.getBrainTreeCreditCards(ctx, object :
            CreditCardRepository.OnCreditCardsFetchedListener {
        override fun onSuccess(creditCards: List<CreditCard>) {
            Dispatcher.dispatch(SuccessBrainTreeCreditCards(creditCards))
        }

        override fun onFail(restError: RestError) {
            Dispatcher.dispatch(FailBrainTreeCreditCards(restError.message))

        }

    })
}

/**
 * PayU cards use the same pattern. Only getPayUCreditCards and the PayU action types differ.
 */
fun fetchPayUCreditCards(ctx: Context) {
    val creditCardRepository = CreditCardRepositoryImpl()
    Dispatcher.dispatch(RequestPayUCreditCards())
    creditCardRepository.getPayUCreditCards(ctx, object :
            CreditCardRepository.OnCreditCardsFetchedListener {
        override fun onSuccess(creditCards: List<CreditCard>) {
            Dispatcher.dispatch(SuccessPayUCreditCards(creditCards))
        }

        override fun onFail(restError: RestError) {
            Dispatcher.dispatch(FailPayUCreditCards(restError.message))

        }

    })
}

/**
 * WebPay One Click cards use the same pattern with their own repository method and action types.
 */
fun fetchWebPayOneClickCreditCards(ctx: Context) {
    val creditCardRepository = CreditCardRepositoryImpl()
    Dispatcher.dispatch(RequestWebPayOneClickCreditCards())
    creditCardRepository.getWebPayOneClickCreditCards(ctx, object : CreditCardRepository.OnCreditCardsFetchedListener {
        override fun onSuccess(creditCards: List<CreditCard>) {
            Dispatcher.dispatch(SuccessWebPayOneClickCreditCards(creditCards))
        }

        override fun onFail(restError: RestError) {
            Dispatcher.dispatch(FailWebPayOneClickCreditCards(restError.message))
        }
    })
}

/**
 * This dispatches ResetPaymentData with no payload. Any clearing of payment state is left to the
 * listeners that handle RESET_PAYMENT_DATA.
 */
fun resetPaymentStore() {
    Dispatcher.dispatch(ResetPaymentData())
}
