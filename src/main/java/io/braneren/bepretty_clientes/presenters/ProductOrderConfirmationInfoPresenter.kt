/*
 * Renders the order confirmation from ProductOrderConfirmationInfoStore, but only once both the
 * info and the venue options are non-null. That check runs on each store change and once for the
 * current state at init. destroy needs a prior init because stateHandler is lateinit.
 */
package io.braneren.bepretty_clientes.presenters

import io.braneren.bepretty_clientes.flux.stores.ProductOrderConfirmationInfoStore
import io.braneren.bepretty_clientes.view.ProductOrderConfirmationInfoView

class ProductOrderConfirmationInfoPresenter {
    var view: ProductOrderConfirmationInfoView? = null
    lateinit var stateHandler: ProductOrderConfirmationInfoStore.StateChangeListener

    fun init() {
        stateHandler = ProductOrderConfirmationInfoStore
            .subscribe(object : ProductOrderConfirmationInfoStore.StateChangeListener {
                override fun onStateChange(state: ProductOrderConfirmationInfoStore.ProductOrderConfirmationInfoStoreState) {
                    // If either value is null, render is skipped and the view keeps what it showed
                    // before.
                    state.productOrderConfirmationInfo?.let {
                        state.venueOptions?.let {
                            view?.render(state.productOrderConfirmationInfo!!, state.venueOptions!!)
                        }
                    }
                }
            })

        // Renders the state already in the store, so the view does not wait for a change.
        ProductOrderConfirmationInfoStore.state.apply {
            this.productOrderConfirmationInfo?.let { info ->
                this.venueOptions?.let { venueOptions ->
                    view?.render(info, venueOptions)
                }
            }
        }
    }

    fun destroy() {
        // Clearing the view first makes any late callback a no-op before the listener is removed.
        view = null
        ProductOrderConfirmationInfoStore.unsubscribe(stateHandler)
    }
}
