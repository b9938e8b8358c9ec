/*
 * Holds the shipping address list and its loading and error status, along with the street name and
 * notes the user is typing. Actions from the Dispatcher are reduced into a new immutable state.
 * Every subscribed listener then gets both the new and the previous state, whether or not anything
 * changed. The usual sequence is a request action, which sets loading and clears the error,
 * followed by either a success action that stores the list or a failure action that stores the
 * message.
 */
package io.braneren.bepretty_clientes.flux.stores

import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.flux.actions.Action
import io.braneren.bepretty_clientes.flux.actions.FailShippingAddresses
import io.braneren.bepretty_clientes.flux.actions.FAIL_SHIPPING_ADDRESSES
import io.braneren.bepretty_clientes.flux.actions.REQUEST_SHIPPING_ADDRESSES
import io.braneren.bepretty_clientes.flux.actions.SET_NOTES
import io.braneren.bepretty_clientes.flux.actions.SET_STREET_NAME
import io.braneren.bepretty_clientes.flux.actions.SUCCESS_SHIPPING_ADDRESSES
import io.braneren.bepretty_clientes.flux.actions.SetNotes
import io.braneren.bepretty_clientes.flux.actions.SetStreetName
import io.braneren.bepretty_clientes.flux.actions.SuccessShippingAddresses
import io.braneren.bepretty_clientes.models.ShippingAddress

object DeliveryStore : Store {
    data class DeliveryStoreState(
        val shippingAddresses: List<ShippingAddress>,
        val loadingShippingAddresses: Boolean = false,
        val errorMsg: String? = null,
        val shippingAddressData: ShippingAddressState = ShippingAddressState()
    )

    data class ShippingAddressState(
        val streetName: String? = null,
        val notes: String? = null
    )

    interface StateChangeListener {
        fun onStateChange(state: DeliveryStoreState, previousState: DeliveryStoreState?)
    }

    var state: DeliveryStoreState
    var initialState: DeliveryStoreState
    var subscriptions: MutableList<StateChangeListener>

    init {
        Dispatcher.subscribe(this)
        initialState = DeliveryStoreState(shippingAddresses = emptyList())
        state = initialState
        subscriptions = mutableListOf()
    }

    override fun handle(action: Action) {
        // The old snapshot is kept so listeners can compare fields themselves, because this store
        // notifies on every action.
        val previousState = state
        state = reduce(previousState, action)

        subscriptions.forEach {
            it.onStateChange(state, previousState)
        }
    }

    private fun reduce(state: DeliveryStoreState, action: Action): DeliveryStoreState {
        when (action.type) {
            REQUEST_SHIPPING_ADDRESSES -> {
                // Clears errorMsg so a message from an earlier failed load does not show during
                // the retry.
                return state.copy(loadingShippingAddresses = true, errorMsg = null)
            }
            SUCCESS_SHIPPING_ADDRESSES -> {
                action as SuccessShippingAddresses
                // errorMsg is left unchanged here, but it is already null after the preceding
                // request action.
                return state.copy(
                    shippingAddresses = action.shippingAddresses,
                    loadingShippingAddresses = false
                )
            }
            FAIL_SHIPPING_ADDRESSES -> {
                action as FailShippingAddresses
                // The previously loaded shippingAddresses are kept, so a failed reload still
                // leaves the old list available.
                return state.copy(loadingShippingAddresses = false, errorMsg = action.errorMsg)
            }
            SET_STREET_NAME -> {
                action as SetStreetName
                val streetName = action.streetName
                // Editing a field clears errorMsg, so an error disappears as soon as the user
                // types. Only streetName is replaced, and notes is left as it was.
                return state.copy(
                    shippingAddressData = state.shippingAddressData.copy(streetName = streetName),
                    errorMsg = null
                )
            }
            SET_NOTES -> {
                action as SetNotes
                val notes = action.notes
                return state.copy(
                    shippingAddressData = state.shippingAddressData.copy(notes = notes),
                    errorMsg = null
                )
            }
        }

        return state
    }

    fun subscribe(stateHandler: StateChangeListener): StateChangeListener {
        subscriptions.add(stateHandler)
        // A null previousState tells the listener that this is the first call, made at
        // subscription time, rather than a reaction to an action.
        stateHandler.onStateChange(state, null)
        return stateHandler
    }

    fun unsubscribe(stateHandler: StateChangeListener) {
        subscriptions.remove(stateHandler)
    }
}
