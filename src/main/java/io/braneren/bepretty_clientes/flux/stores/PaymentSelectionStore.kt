/*
 * Holds the payment option the user picked and which payment methods are allowed, changed only by
 * actions the Dispatcher delivers to handle. handle runs reduce to build the next state, stores
 * it, and notifies subscribed listeners only when the new state differs field by field from the
 * old one. LOAD_PAYMENT_OPTIONS must set the allow flags before a selection can be checked against
 * them. RESET_BOOKING_DATA returns everything to initialState.
 */
package io.braneren.bepretty_clientes.flux.stores

import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.flux.actions.Action
import io.braneren.bepretty_clientes.flux.actions.LoadPaymentMethodOptions
import io.braneren.bepretty_clientes.flux.actions.RESET_BOOKING_DATA
import io.braneren.bepretty_clientes.flux.actions.LOAD_PAYMENT_OPTIONS
import io.braneren.bepretty_clientes.flux.actions.SELECT_PAYMENT_OPTION
import io.braneren.bepretty_clientes.flux.actions.SelectPaymentOption
import io.braneren.bepretty_clientes.payments.PaymentOption

object PaymentSelectionStore : Store {
    interface StateChangeListener {
        fun onStateChange(state: PaymentSelectionStoreState)
    }

    /**
     * Each allow flag is nullable, and null means the flags are not loaded yet. While any flag is
     * null, reduce skips the allowed-method check. As a data class it gives handle structural
     * equality.
     */
    data class PaymentSelectionStoreState(val paymentOption: PaymentOption?,
                                          val allowLocalPayment: Boolean?,
                                          val allowBrainTreePayment: Boolean?,
                                          val allowPayUPayment: Boolean?,
                                          val allowTransbankPayment: Boolean?,
                                          val allowTransbankWebpayOneclickPayment: Boolean?,
                                          val allowMercadoPagoPayment: Boolean?
    )

    var initialState: PaymentSelectionStoreState = PaymentSelectionStoreState(null,
        null, null, null, null, null, null)

    var state: PaymentSelectionStoreState = initialState
    /**
     * The list allows duplicates, so a listener added twice is notified twice for each change.
     */
    var subscriptions : MutableList<StateChangeListener> = mutableListOf()

    /**
     * Runs on first access to the object, so the store receives actions only after something has
     * touched it.
     */
    init {
        Dispatcher.subscribe(this)
    }

    /**
     * Called for every dispatched action, including types reduce ignores. Those return the same
     * state, so no listener is called.
     */
    override fun handle(action: Action) {
        val currentState = state
        val newState = reduce(currentState, action)

        state = newState

        // Equality compares all seven fields, so reselecting the option that is already selected
        // notifies nobody.
        if (newState != currentState) {
            subscriptions.forEach { listener -> listener.onStateChange(state) }
        }
    }

    private fun reduce(state: PaymentSelectionStoreState, action: Action): PaymentSelectionStoreState {

        when (action.type) {
            SELECT_PAYMENT_OPTION -> {
                // The cast assumes every action of this type is a SelectPaymentOption; any other
                // class throws here.
                val updatedAction = action as SelectPaymentOption
                var paymentOption: PaymentOption? = updatedAction.paymentOption
                val allowLocalPayment = state.allowLocalPayment
                val allowBrainTreePayment = state.allowBrainTreePayment
                val allowPayUPayment = state.allowPayUPayment
                val allowTransbankPayment = state.allowTransbankPayment
                val allowTransbankWebpayOneclickPayment = state.allowTransbankWebpayOneclickPayment
                val allowMercadoPagoPayment = state.allowMercadoPagoPayment

                // Drop the selected option when its payment method is not allowed
                if (paymentOption != null && allowLocalPayment != null && allowBrainTreePayment != null &&
                    allowPayUPayment != null && allowTransbankPayment != null &&
                    allowTransbankWebpayOneclickPayment != null && allowMercadoPagoPayment != null)
                    // Example: after flags load with allowPayUPayment false, selecting
                    // PAY_U_PAYMENT_OPTION yields a null option. If the option was already null,
                    // the state is unchanged and no listener fires.
                    when (paymentOption) {
                        PaymentOption.LOCAL_PAYMENT_OPTION      -> {
                            if (!allowLocalPayment)
                                paymentOption = null
                        }
                        PaymentOption.BRAINTREE_PAYMENT_OPTION  -> {
                            if (!allowBrainTreePayment)
                                paymentOption = null
                        }
                        PaymentOption.PAY_U_PAYMENT_OPTION      -> {
                            if (!allowPayUPayment)
                                paymentOption = null
                        }
                        PaymentOption.WEBPAY_CREDIT_CARD_ONE_CLICK_PAYMENT_OPTION -> {
                            if (!allowTransbankWebpayOneclickPayment)
                                paymentOption = null
                        }
                        // The credit card and Redcompra Webpay options are both gated by
                        // allowTransbankPayment, while the one-click option has its own flag.
                        PaymentOption.WEBPAY_CREDIT_CARD_PAYMENT_OPTION -> {
                            if (!allowTransbankPayment)
                                paymentOption = null
                        }

                        PaymentOption.WEBPAY_REDCOMPRA_PAYMENT_OPTION -> {
                            if (!allowTransbankPayment)
                                paymentOption = null
                        }

                        PaymentOption.MERCADO_PAGO_PAYMENT_OPTION -> {
                            if (!allowMercadoPagoPayment)
                                paymentOption = null
                        }
                    }
                return PaymentSelectionStoreState(paymentOption, allowLocalPayment, allowBrainTreePayment,
                    allowPayUPayment, allowTransbankPayment, allowTransbankWebpayOneclickPayment, allowMercadoPagoPayment)
            }
            LOAD_PAYMENT_OPTIONS -> {
                val updatedAction = action as LoadPaymentMethodOptions
                // Loading new flags always clears the selection, so a picked option must be
                // selected again and checked against the new flags.
                return state.copy(paymentOption = null,
                    allowLocalPayment = updatedAction.allowLocalPayment,
                    allowBrainTreePayment = updatedAction.allowBrainTreePayment,
                    allowPayUPayment = updatedAction.allowPayUPayment,
                    allowTransbankPayment = updatedAction.allowTransbankPayment,
                    allowTransbankWebpayOneclickPayment = updatedAction.allowTransbankWebpayOneclickPayment,
                    allowMercadoPagoPayment = updatedAction.allowMercadoPagoPayment)
            }
            RESET_BOOKING_DATA -> {
                return initialState
            }
        }

        return state
    }

    /**
     * Adds the listener and at once pushes the current state to it, so a new subscriber can render
     * without waiting for a change. It returns the same object so the caller can later pass it to
     * unsubscribe.
     */
    fun subscribe(stateHandler: StateChangeListener): StateChangeListener {
        subscriptions.add(stateHandler)

        stateHandler.onStateChange(state)

        return stateHandler
    }

    /**
     * Removes only the first matching entry; removing a listener that was never added does
     * nothing.
     */
    fun unsubscribe(stateHandler: StateChangeListener) {
        subscriptions.remove(stateHandler)
    }

    /**
     * Compares against the latest reduced state, so it returns false for every option while
     * nothing is selected.
     */
    fun isSelected(paymentOption: PaymentOption): Boolean {
        return state.paymentOption == paymentOption
    }
}
