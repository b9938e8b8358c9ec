/*
 * Keeps the app's payment state in one object and rebuilds it from actions sent by the Dispatcher.
 * For each card source it holds a loaded list and a loading flag, plus the card fields the user
 * types in. On each action, handle passes the current state to reduce, stores the new copy, then
 * gives new and old state to every listener. subscribe also calls the new listener at once with
 * the current state, so a screen can draw before any action arrives.
 */
package io.braneren.bepretty_clientes.flux.stores

import com.mercadopago.android.px.model.IdentificationType

import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.flux.actions.Action
import io.braneren.bepretty_clientes.flux.actions.FailBrainTreeCreditCards
import io.braneren.bepretty_clientes.flux.actions.FailMercadoPagoCreditCards
import io.braneren.bepretty_clientes.flux.actions.FailMercadoPagoIdentificationTypes
import io.braneren.bepretty_clientes.flux.actions.FailPayUCreditCards
import io.braneren.bepretty_clientes.flux.actions.FailWebPayOneClickCreditCards
import io.braneren.bepretty_clientes.flux.actions.FAIL_BRAINTREE_CREDIT_CARDS
import io.braneren.bepretty_clientes.flux.actions.FAIL_MERCADO_PAGO_CREDIT_CARDS
import io.braneren.bepretty_clientes.flux.actions.FAIL_MERCADO_PAGO_IDENTIFICATION_TYPES
import io.braneren.bepretty_clientes.flux.actions.FAIL_PAY_U_CREDIT_CARDS
import io.braneren.bepretty_clientes.flux.actions.FAIL_WEBPAY_ONE_CLICK_CREDIT_CARDS
import io.braneren.bepretty_clientes.flux.actions.REQUEST_BRAINTREE_CREDIT_CARDS
import io.braneren.bepretty_clientes.flux.actions.REQUEST_MERCADO_PAGO_CREDIT_CARDS
import io.braneren.bepretty_clientes.flux.actions.REQUEST_MERCADO_PAGO_IDENTIFICATION_TYPES
import io.braneren.bepretty_clientes.flux.actions.REQUEST_PAY_U_CREDIT_CARDS
import io.braneren.bepretty_clientes.flux.actions.REQUEST_WEBPAY_ONE_CLICK_CREDIT_CARDS
import io.braneren.bepretty_clientes.flux.actions.RESET_PAYMENT_DATA
import io.braneren.bepretty_clientes.flux.actions.SET_CREDIT_CARD_DATE
import io.braneren.bepretty_clientes.flux.actions.SET_CREDIT_CARD_NUMBER
import io.braneren.bepretty_clientes.flux.actions.SET_CREDIT_CARD_SECURITY_CODE
import io.braneren.bepretty_clientes.flux.actions.SUCCESS_BRAINTREE_CREDIT_CARDS
import io.braneren.bepretty_clientes.flux.actions.SUCCESS_MERCADO_PAGO_CREDIT_CARDS
import io.braneren.bepretty_clientes.flux.actions.SUCCESS_MERCADO_PAGO_IDENTIFICATION_TYPES
import io.braneren.bepretty_clientes.flux.actions.SUCCESS_PAY_U_CREDIT_CARDS
import io.braneren.bepretty_clientes.flux.actions.SUCCESS_WEBPAY_ONE_CLICK_CREDIT_CARDS
import io.braneren.bepretty_clientes.flux.actions.SetCreditCardExpirationDate
import io.braneren.bepretty_clientes.flux.actions.SetCreditCardNumber
import io.braneren.bepretty_clientes.flux.actions.SetCreditCardSecurityCode
import io.braneren.bepretty_clientes.flux.actions.SuccessBrainTreeCreditCards
import io.braneren.bepretty_clientes.flux.actions.SuccessMercadoPagoCreditCards
import io.braneren.bepretty_clientes.flux.actions.SuccessMercadoPagoIdentificationTypes
import io.braneren.bepretty_clientes.flux.actions.SuccessPayUCreditCards
import io.braneren.bepretty_clientes.flux.actions.SuccessWebPayOneClickCreditCards
import io.braneren.bepretty_clientes.models.CreditCard

object PaymentStore : Store {

    /**
     * Immutable snapshot that reduce replaces with a copy on each change. The five lists have no
     * defaults, so every construction must pass them. Only one errorMsg exists for all sources, so
     * the latest failure or clear wins.
     */
    data class PaymentStoreState(
            val mercadoPagoIdentificationTypes: List<IdentificationType>,
            val mercadoPagoCreditCards: List<CreditCard>,
            val brainTreeCreditCards: List<CreditCard>,
            val payUCreditCards: List<CreditCard>,
            val webPayOneClickCreditCards: List<CreditCard>,
            val loadingMercadoPagoIdentificationTypes: Boolean = false,
            val loadingMercadoPagoCreditCards: Boolean = false,
            val loadingBrainTreeCreditCards: Boolean = false,
            val loadingWebPayOneClickCreditCards: Boolean = false,
            val errorMsg: String? = null,
            val loadingPayUCreditCards: Boolean = false,
            val creditCardData: CreditCardState = CreditCardState()
    )

    /**
     * Each field stays null until its SET action arrives, and each SET action replaces only its
     * own fields.
     */
    data class CreditCardState(
            val number: String? = null,
            val securityCode: String? = null,
            val expirationMonth: Int? = null,
            val expirationYear: Int? = null)

    /**
     * previousState is null only on the first call made from subscribe; after that it is the state
     * from before the action.
     */
    interface StateChangeListener {
        fun onStateChange(state: PaymentStoreState, previousState: PaymentStoreState?)
    }

    /**
     * Kept so RESET_PAYMENT_DATA can return it: empty lists, false flags, null error and all-null
     * card data.
     */
    var initialState: PaymentStoreState

    var state: PaymentStoreState

    /**
     * Listeners are notified in the order they were added. add does not check for duplicates, so a
     * listener subscribed twice is called twice per action.
     */
    var subscriptions: MutableList<StateChangeListener> = mutableListOf()

    /**
     * Runs on first access to the object: registers with the Dispatcher so handle receives
     * actions, then builds the empty starting state.
     */
    init {
        Dispatcher.subscribe(this)
        initialState = PaymentStoreState(emptyList(), emptyList(), emptyList(), emptyList(), emptyList())
        state = initialState
    }

    /**
     * previousState is taken before reduce so listeners can compare the two. Listeners are called
     * even for action types reduce does not match, and then both arguments are the same instance.
     */
    override fun handle(action: Action) {
        val previousState = state
        state = reduce(previousState, action)
        subscriptions.forEach { it.onStateChange(state, previousState) }
    }

    /**
     * Matches on action.type, then casts the action to the class paired with that type; if the two
     * disagree the cast throws ClassCastException. Each source follows the same cycle: request
     * sets its flag and clears errorMsg, success stores the list and clears the flag, fail clears
     * the flag and stores the message.
     */
    private fun reduce(state: PaymentStoreState, action: Action): PaymentStoreState {
        return when (action.type) {
            REQUEST_MERCADO_PAGO_IDENTIFICATION_TYPES -> {
                state.copy(loadingMercadoPagoIdentificationTypes = true, errorMsg = null)
            }
            // Success leaves errorMsg alone, so a message from another source's earlier failure is
            // still there after this success.
            SUCCESS_MERCADO_PAGO_IDENTIFICATION_TYPES -> {
                action as SuccessMercadoPagoIdentificationTypes
                return state.copy(mercadoPagoIdentificationTypes = action.identificationTypes,
                        loadingMercadoPagoIdentificationTypes = false)
            }
            // Example of the shared field: after this failure sets errorMsg, a later REQUEST for
            // any card source sets it back to null, even though identification types were not
            // fetched again.
            FAIL_MERCADO_PAGO_IDENTIFICATION_TYPES -> {
                action as FailMercadoPagoIdentificationTypes
                return state.copy(loadingMercadoPagoIdentificationTypes = false, errorMsg = action.errorMsg)
            }
            REQUEST_MERCADO_PAGO_CREDIT_CARDS -> {
                state.copy(loadingMercadoPagoCreditCards = true, errorMsg = null)
            }
            SUCCESS_MERCADO_PAGO_CREDIT_CARDS -> {
                action as SuccessMercadoPagoCreditCards
                return state.copy(mercadoPagoCreditCards = action.creditCards, loadingMercadoPagoCreditCards = false)
            }
            FAIL_MERCADO_PAGO_CREDIT_CARDS -> {
                action as FailMercadoPagoCreditCards
                return state.copy(loadingMercadoPagoCreditCards = false, errorMsg = action.errorMsg)
            }
            REQUEST_BRAINTREE_CREDIT_CARDS -> {
                state.copy(loadingBrainTreeCreditCards = true, errorMsg = null)
            }
            SUCCESS_BRAINTREE_CREDIT_CARDS -> {
                action as SuccessBrainTreeCreditCards
                return state.copy(brainTreeCreditCards = action.creditCards, loadingBrainTreeCreditCards = false)
            }
            FAIL_BRAINTREE_CREDIT_CARDS -> {
                action as FailBrainTreeCreditCards
                return state.copy(loadingBrainTreeCreditCards = false, errorMsg = action.errorMsg)
            }
            REQUEST_PAY_U_CREDIT_CARDS -> {
                state.copy(loadingPayUCreditCards = true, errorMsg = null)
            }
            SUCCESS_PAY_U_CREDIT_CARDS -> {
                action as SuccessPayUCreditCards
                return state.copy(payUCreditCards = action.creditCards, loadingPayUCreditCards = false)
            }
            FAIL_PAY_U_CREDIT_CARDS -> {
                action as FailPayUCreditCards
                return state.copy(errorMsg = action.errorMsg, loadingPayUCreditCards = false)
            }
            REQUEST_WEBPAY_ONE_CLICK_CREDIT_CARDS -> {
                state.copy(loadingWebPayOneClickCreditCards = true, errorMsg = null)
            }
            SUCCESS_WEBPAY_ONE_CLICK_CREDIT_CARDS -> {
                action as SuccessWebPayOneClickCreditCards
                return state.copy(webPayOneClickCreditCards = action.creditCards, loadingWebPayOneClickCreditCards = false)
            }
            FAIL_WEBPAY_ONE_CLICK_CREDIT_CARDS -> {
                action as FailWebPayOneClickCreditCards
                return state.copy(loadingWebPayOneClickCreditCards = false, errorMsg = action.errorMsg)
            }
            // Typing in any card field clears errorMsg, so a shown fetch error goes away. The
            // nested copy keeps the card fields this action does not set.
            SET_CREDIT_CARD_NUMBER -> {
                action as SetCreditCardNumber
                return state.copy(errorMsg = null, creditCardData = state.creditCardData.copy(number = action.creditCardNumber))
            }
            SET_CREDIT_CARD_SECURITY_CODE -> {
                action as SetCreditCardSecurityCode
                return state.copy(errorMsg = null, creditCardData = state.creditCardData.copy(securityCode = action.creditCardSecurityCode))
            }
            // Month and year come from one action and are always written together.
            SET_CREDIT_CARD_DATE -> {
                action as SetCreditCardExpirationDate
                return state.copy(errorMsg = null, creditCardData = state.creditCardData.copy(
                        expirationMonth = action.expirationMonth,
                        expirationYear = action.expirationYear
                ))
            }
            // Returns the stored initial instance, which drops loaded lists, loading flags, any
            // error and the entered card data all at once.
            RESET_PAYMENT_DATA -> initialState
            else -> state
        }
    }

    /**
     * Adds the listener, then calls it at once with the current state and null as previousState.
     * Returns the same listener so the caller can keep it for unsubscribe.
     */
    fun subscribe(stateHandler: StateChangeListener): StateChangeListener {
        subscriptions.add(stateHandler)
        stateHandler.onStateChange(state, null)
        return stateHandler
    }

    /**
     * Removes the first matching entry only. Nothing happens if the listener was never added.
     */
    fun unsubscribe(stateHandler: StateChangeListener) {
        subscriptions.remove(stateHandler)
    }
}
