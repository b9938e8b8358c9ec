/*
 * Connects BookingConfirmationInfoStore to a view. init subscribes to state changes and also
 * renders the store's current state at once, and destroy detaches the view and unsubscribes. Both
 * paths render only when bookingConfirmationInfo and venueOptions are non-null.
 */
package io.braneren.bepretty_clientes.presenters

import io.braneren.bepretty_clientes.flux.stores.BookingConfirmationInfoStore
import io.braneren.bepretty_clientes.view.BookingConfirmationInfoView

class BookingConfirmationInfoPresenter {

    var view : BookingConfirmationInfoView? = null
    /**
     * This is assigned in init, so calling destroy before init throws on the uninitialized
     * lateinit property.
     */
    lateinit var stateHandler : BookingConfirmationInfoStore.StateChangeListener


    fun init(){
        stateHandler = BookingConfirmationInfoStore.subscribe(object : BookingConfirmationInfoStore.StateChangeListener{
            override fun onStateChange(state: BookingConfirmationInfoStore.BookingConfirmationInfoStoreState) {
                if (state.bookingConfirmationInfo == null || state.venueOptions == null) return
                view?.render(state.bookingConfirmationInfo!!, state.venueOptions!!)
            }
        })

        val info = BookingConfirmationInfoStore.state.bookingConfirmationInfo
        var venueOptions = BookingConfirmationInfoStore.state.venueOptions
        if (info != null && venueOptions != null) {
            view?.render(info, venueOptions)
        }
    }

    fun destroy() {
        view = null
        BookingConfirmationInfoStore.unsubscribe(stateHandler)
    }

}
