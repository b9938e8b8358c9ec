/*
 * Keeps the user's chosen delivery method, together with flags saying whether delivery at a
 * location and pick-up at the venue are allowed. The Dispatcher delivers actions to handle, which
 * runs them through reduce and pushes the new state to subscribed listeners only when it differs
 * from the old one. A selection is checked against the flags only once both flags are known.
 * Loading new options clears any earlier selection, and a reset returns to the all-null initial
 * state.
 */
package io.braneren.bepretty_clientes.flux.stores

import io.braneren.bepretty_clientes.application.DeliveryMethod
import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.flux.actions.Action
import io.braneren.bepretty_clientes.flux.actions.LOAD_DELIVERY_METHODS
import io.braneren.bepretty_clientes.flux.actions.LoadDeliveryMethodOptions
import io.braneren.bepretty_clientes.flux.actions.RESET_PRODUCT_ORDER_DATA
import io.braneren.bepretty_clientes.flux.actions.SELECT_DELIVERY_METHOD
import io.braneren.bepretty_clientes.flux.actions.SelectDeliveryMethod

object DeliverySelectionStore : Store {
    data class DeliverySelectionStoreState(
        val deliveryMethod: DeliveryMethod?,
        val allowDeliveryAtLocation: Boolean?,
        val allowPickUpDeliveriesAtVenue: Boolean?
    )

    interface StateChangeListener {
        fun onStateChange(state: DeliverySelectionStoreState)
    }

    /**
     * Replaced on each handled action, never mutated in place, so the equality check in handle can
     * compare old and new snapshots.
     */
    var state: DeliverySelectionStoreState
    var initialState: DeliverySelectionStoreState
    var subscriptions: MutableList<StateChangeListener>

    /**
     * Runs on first access of the object, registering it with the Dispatcher before any listener
     * subscribes.
     */
    init {
        Dispatcher.subscribe(this)
        initialState =
        DeliverySelectionStoreState(
            deliveryMethod = null,
            allowDeliveryAtLocation = null,
            allowPickUpDeliveriesAtVenue = null
        )
        state = initialState
        subscriptions = mutableListOf()
    }

    override fun handle(action: Action) {
        val previousState = state
        state = reduce(state, action)
        // Data-class equality decides whether to notify. Selecting the method that is already
        // selected yields an equal copy, so no listener is called.
        if (state != previousState) {
            subscriptions.forEach {
                it.onStateChange(state)
            }
        }
    }

    private fun reduce(state: DeliverySelectionStoreState, action: Action): DeliverySelectionStoreState {
        when (action.type) {
            SELECT_DELIVERY_METHOD -> {
                action as SelectDeliveryMethod
                var deliveryMethod: DeliveryMethod? = action.deliveryMethod

                val allowDeliveryAtLocation = state.allowDeliveryAtLocation
                val allowPickUpDeliveriesAtVenue = state.allowPickUpDeliveriesAtVenue

                // Drop the selection if the chosen method isn't allowed
                if (allowDeliveryAtLocation != null
                    && allowPickUpDeliveriesAtVenue != null
                    && deliveryMethod != null
                ) {
                    // With allowDeliveryAtLocation = false and allowPickUpDeliveriesAtVenue =
                    // true, selecting DELIVER_AT_LOCATION stores null, while PICK_UP_AT_VENUE is
                    // kept. If either flag is still null, the chosen method is stored unchecked.
                    deliveryMethod = when(deliveryMethod) {
                        DeliveryMethod.DELIVER_AT_LOCATION -> {
                            if (allowDeliveryAtLocation) deliveryMethod else null
                        }
                        DeliveryMethod.PICK_UP_AT_VENUE -> {
                            if (allowPickUpDeliveriesAtVenue) deliveryMethod else null
                        }
                        else -> deliveryMethod
                    }
                }
                return state.copy(
                    deliveryMethod = deliveryMethod,
                    allowDeliveryAtLocation = allowDeliveryAtLocation,
                    allowPickUpDeliveriesAtVenue = allowPickUpDeliveriesAtVenue
                )
            }
            // New options invalidate the old choice, so deliveryMethod is cleared even when the
            // same method is allowed again.
            LOAD_DELIVERY_METHODS -> {
                action as LoadDeliveryMethodOptions
                return state.copy(
                    deliveryMethod = null,
                    allowDeliveryAtLocation = action.allowDeliveryAtLocation,
                    allowPickUpDeliveriesAtVenue = action.allowPickUpDeliveriesAtVenue
                )
            }
            RESET_PRODUCT_ORDER_DATA -> {
                // Returns the shared initialState instance, which has no fields set.
                return initialState
            }
        }

        return state
    }

    fun subscribe(stateHandler: StateChangeListener): StateChangeListener {
        subscriptions.add(stateHandler)
        // A new listener gets the current state at once, so it needs no separate initial read.
        stateHandler.onStateChange(state)
        return stateHandler
    }

    fun unsubscribe(stateHandler: StateChangeListener) {
        subscriptions.remove(stateHandler)
    }

    fun isSelected(deliveryMethod: DeliveryMethod) = state.deliveryMethod == deliveryMethod
}
