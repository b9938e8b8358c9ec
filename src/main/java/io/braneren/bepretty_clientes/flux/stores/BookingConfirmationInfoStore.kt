package io.braneren.bepretty_clientes.flux.stores

import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.flux.actions.Action
import io.braneren.bepretty_clientes.flux.actions.CLEAR_BOOKING_CONFIRMATION_INFO
import io.braneren.bepretty_clientes.flux.actions.LOAD_BOOKING_CONFIRMATION_INFO
import io.braneren.bepretty_clientes.flux.actions.LoadBookingConfirmationInfo
import io.braneren.bepretty_clientes.flux.actions.RESET_BOOKING_DATA
import io.braneren.bepretty_clientes.models.VenueOptions

/**
 * The store that holds the booking confirmation info and the venue options.
 */
object BookingConfirmationInfoStore: Store {
    interface StateChangeListener {
        fun onStateChange(state: BookingConfirmationInfoStoreState)
    }

    /**
     * This is not a data class, so state comparison uses identity. Any newly built state counts as
     * a change, even when its content is equal.
     */
    class BookingConfirmationInfoStoreState(
        val bookingConfirmationInfo: BookingConfirmationInfo? = null,
        val venueOptions: VenueOptions? = null
        )

    /** @suppress **/
    var subscriptions: MutableList<StateChangeListener>
    var state: BookingConfirmationInfoStoreState
    var initialState: BookingConfirmationInfoStoreState

    /** @suppress **/
    init {
        Dispatcher.subscribe(this)
        state = BookingConfirmationInfoStoreState()
        initialState = state
        subscriptions = mutableListOf()
    }

    /** @suppress **/
    override fun handle(action: Action) {
        val previousState = state

        state = reduce(previousState, action)

        // LOAD and CLEAR always build a new instance, so listeners are notified even when the
        // content is unchanged. Unhandled actions return the same instance and notify no one.
        if (state != previousState) {
            // Listeners must not subscribe or unsubscribe inside onStateChange, because this list
            // is being iterated.
            subscriptions.map {
                stateHandler -> stateHandler.onStateChange(state)
            }
        }
    }

    /** @suppress **/
    private fun reduce(state: BookingConfirmationInfoStoreState, action: Action): BookingConfirmationInfoStoreState {
        return when (action.type) {
            LOAD_BOOKING_CONFIRMATION_INFO -> {
                // An action of another class sent with this type fails here with a
                // ClassCastException.
                action as LoadBookingConfirmationInfo
                BookingConfirmationInfoStoreState(action.bookingConfirmationInfo, action.venueOptions)
            }
            CLEAR_BOOKING_CONFIRMATION_INFO -> {
                BookingConfirmationInfoStoreState()
            }
            // A booking reset keeps the confirmation info; only CLEAR_BOOKING_CONFIRMATION_INFO
            // empties it.
            RESET_BOOKING_DATA -> {
                state
            }
            else -> {
                state
            }
        }
    }

    /**
     * Subscribe to this store to listen to the state of the store.
     * @return An object that represents the subscription.  This object can be used to unsubscribe from this listener when calling unsubscribe.
     **/
    fun subscribe(stateHandler: StateChangeListener): StateChangeListener {
        subscriptions.add(stateHandler)
        // New subscribers receive the current state at once instead of waiting for the next
        // change.
        stateHandler.onStateChange(state)
        return stateHandler
    }

    /**
     * Unsubscribe from state changes.
     * @param stateHandler The stateHandler is the object returned from the subscription call.
     **/
    fun unsubscribe(stateHandler: StateChangeListener) {
        // Only the first matching entry is removed. A handler added twice keeps receiving updates
        // until it has been removed twice.
        subscriptions.remove(stateHandler)
    }
}
