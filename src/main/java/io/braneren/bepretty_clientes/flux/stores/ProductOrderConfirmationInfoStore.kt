/*
 * Holds the confirmation details and venue options for the latest product order.
 * LOAD_PRODUCT_ORDER_CONFIRMATION_INFO fills them and CLEAR_PRODUCT_ORDER_CONFIRMATION_INFO
 * empties them. The Dispatcher feeds actions to handle, which reduces them and notifies
 * subscribers when the resulting state is a different object. subscribe replays the current state
 * to a new listener at once.
 */
package io.braneren.bepretty_clientes.flux.stores

import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.flux.actions.Action
import io.braneren.bepretty_clientes.flux.actions.CLEAR_PRODUCT_ORDER_CONFIRMATION_INFO
import io.braneren.bepretty_clientes.flux.actions.LOAD_PRODUCT_ORDER_CONFIRMATION_INFO
import io.braneren.bepretty_clientes.flux.actions.LoadProductOrderConfirmationInfo
import io.braneren.bepretty_clientes.flux.actions.RESET_PRODUCT_ORDER_DATA
import io.braneren.bepretty_clientes.models.VenueOptions

object ProductOrderConfirmationInfoStore : Store {
    interface StateChangeListener {
        fun onStateChange(state: ProductOrderConfirmationInfoStoreState)
    }

    /**
     * This is not a data class, so the equality check in handle compares references. Any branch
     * that builds a new instance notifies listeners, even when its contents match the old state.
     */
    class ProductOrderConfirmationInfoStoreState(val productOrderConfirmationInfo: ProductOrderConfirmationInfo?,
                                                 val venueOptions: VenueOptions?)

    var initialState : ProductOrderConfirmationInfoStoreState = ProductOrderConfirmationInfoStoreState(null, null)

    var state : ProductOrderConfirmationInfoStoreState = initialState
    var subscriptions : MutableList<StateChangeListener> = mutableListOf()

    init {
        Dispatcher.subscribe(this)
    }

    override fun handle(action: Action) {
        val currentState = state
        val newState = reduce(state, action)

        state = newState

        if (newState != currentState) {
            subscriptions.forEach { listener -> listener.onStateChange(state) }
        }
    }

    private fun reduce(state: ProductOrderConfirmationInfoStoreState, action: Action): ProductOrderConfirmationInfoStoreState {
        when(action.type) {
            LOAD_PRODUCT_ORDER_CONFIRMATION_INFO -> {
                val updatedAction = action as LoadProductOrderConfirmationInfo
                return ProductOrderConfirmationInfoStoreState(updatedAction.productOrderConfirmationInfo, updatedAction.venueOptions)
            }
            // Example: clearing an already empty store still creates a new instance, so every
            // listener is still notified.
            CLEAR_PRODUCT_ORDER_CONFIRMATION_INFO -> {
                return ProductOrderConfirmationInfoStoreState(null, null)
            }
            // Unlike RESET_BOOKING_DATA in PaymentSelectionStore, this reset keeps the same
            // instance, so listeners hear nothing.
            RESET_PRODUCT_ORDER_DATA -> {
                // State is kept as is
            }
        }
        return state
    }

    fun subscribe(stateHandler: ProductOrderConfirmationInfoStore.StateChangeListener): ProductOrderConfirmationInfoStore.StateChangeListener {
        subscriptions.add(stateHandler)

        stateHandler.onStateChange(state)

        return stateHandler
    }

    fun unsubscribe(stateHandler: ProductOrderConfirmationInfoStore.StateChangeListener) {
        subscriptions.remove(stateHandler)
    }

}
