/*
 * Connects a PaymentSelectionView to the shared PaymentSelectionStore. init subscribes a listener
 * and immediately renders the store's current state. A selection is sent as a SelectPaymentOption
 * action through Dispatcher, and destroy detaches the view and the listener. Set view before init
 * to get the first render. Call destroy only after init, because stateHandler is lateinit and
 * reading it earlier throws UninitializedPropertyAccessException.
 */
package io.braneren.bepretty_clientes.presenters

import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.flux.actions.SelectPaymentOption
import io.braneren.bepretty_clientes.flux.stores.PaymentSelectionStore
import io.braneren.bepretty_clientes.payments.PaymentOption
import io.braneren.bepretty_clientes.view.PaymentSelectionView

class PaymentSelectionPresenter {
    var view: PaymentSelectionView? = null
    lateinit var stateHandler: PaymentSelectionStore.StateChangeListener

    fun init() {
        stateHandler = PaymentSelectionStore.subscribe(
            object : PaymentSelectionStore.StateChangeListener {
                override fun onStateChange(state: PaymentSelectionStore.PaymentSelectionStoreState) {
                    handleState(state)
                }
            })

        // Renders the current state at once instead of waiting for the next store change.
        handleState(PaymentSelectionStore.state)
    }

    private fun handleState(state: PaymentSelectionStore.PaymentSelectionStoreState) {
        state.paymentOption?.let {
            view?.setPaymentOption(state.paymentOption!!)
        }

        // Method options are pushed only when all six flags are non-null; a partly filled state
        // leaves them untouched. The selected option above is pushed alone whenever it is present.
        if (state.allowLocalPayment != null &&
            state.allowBrainTreePayment != null &&
            state.allowPayUPayment != null &&
            state.allowTransbankPayment != null &&
            state.allowTransbankWebpayOneclickPayment != null &&
            state.allowMercadoPagoPayment != null) {

            view?.setPaymentMethodOptions(
                state.allowLocalPayment!!,
                state.allowBrainTreePayment!!,
                state.allowPayUPayment!!,
                state.allowTransbankPayment!!,
                state.allowTransbankWebpayOneclickPayment!!,
                state.allowMercadoPagoPayment!!
            )
        }
    }

    fun onPaymentOptionSelected(paymentOption: PaymentOption) {
        // The view is not updated here; any change reaches it through the store listener.
        Dispatcher.dispatch(SelectPaymentOption(paymentOption))
    }

    fun destroy() {
        // After this, callbacks still in flight do nothing, because every view call is null-safe.
        // Unsubscribing uses the same listener instance that subscribe returned.
        view = null
        PaymentSelectionStore.unsubscribe(stateHandler)
    }
}
