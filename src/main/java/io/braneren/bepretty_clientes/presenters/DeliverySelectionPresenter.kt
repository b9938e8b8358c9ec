/*
 * Connects a delivery-method view to the shared DeliverySelectionStore. init subscribes to the
 * store and then applies its current state at once, so the view is filled without waiting for a
 * change. A choice made by the user is dispatched as an action instead of being written to the
 * view. The view changes only when the store's state changes. destroy detaches the view and must
 * follow init, because stateHandler is lateinit.
 */
package io.braneren.bepretty_clientes.presenters

import io.braneren.bepretty_clientes.application.DeliveryMethod
import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.flux.actions.SelectDeliveryMethod
import io.braneren.bepretty_clientes.flux.stores.DeliverySelectionStore
import io.braneren.bepretty_clientes.flux.stores.DeliverySelectionStore.DeliverySelectionStoreState
import io.braneren.bepretty_clientes.view.DeliverySelectionView

class DeliverySelectionPresenter {
    lateinit var stateHandler: DeliverySelectionStore.StateChangeListener
    var view: DeliverySelectionView? = null

    fun init() {
        stateHandler = DeliverySelectionStore.subscribe(object : DeliverySelectionStore.StateChangeListener {
            override fun onStateChange(storeState: DeliverySelectionStoreState) {
                handleState(storeState)
            }
        })

        handleState(DeliverySelectionStore.state)
    }

    private fun handleState(state: DeliverySelectionStoreState) {
        state.deliveryMethod?.apply {
            view?.setDeliveryMethod(state.deliveryMethod)
        }

        // The options are shown only when both flags are known. If either flag is null, the
        // previous options stay as they are.
        if(state.allowDeliveryAtLocation != null && state.allowPickUpDeliveriesAtVenue != null) {
            view?.setDeliveryMethodOptions(state.allowDeliveryAtLocation, state.allowPickUpDeliveriesAtVenue)
        }
    }

    fun onDeliveryMethodSelected(deliveryMethod: DeliveryMethod) {
        Dispatcher.dispatch(SelectDeliveryMethod(deliveryMethod))
    }

    fun destroy() {
        view = null
        DeliverySelectionStore.unsubscribe(stateHandler)
    }
}
