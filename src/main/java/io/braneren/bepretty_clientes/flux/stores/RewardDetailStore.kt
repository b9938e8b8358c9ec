/*
 * Holds the selected reward and a paged list of its services, driven by dispatched actions. The
 * object registers with Dispatcher when first accessed, and handle runs reduce and then passes
 * only the new state to each listener. Except for CLEAR_REWARD_SELECTION and unhandled types,
 * every branch builds a new RewardDetailStoreState. Since that class uses reference equality, each
 * of those actions notifies listeners even when nothing changed. Paging goes
 * REQUEST_REWARD_SERVICES (loading), then SET for the first page or LOAD for later pages, or the
 * fail action.
 */
package io.braneren.bepretty_clientes.flux.stores

import io.braneren.bepretty_clientes.concat
import io.braneren.bepretty_clientes.flux.ASYNC_STATE_DONE
import io.braneren.bepretty_clientes.flux.ASYNC_STATE_LOADING
import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.flux.actions.Action
import io.braneren.bepretty_clientes.flux.actions.CLEAR_REWARD_SELECTION
import io.braneren.bepretty_clientes.flux.actions.LOAD_REWARD_SERVICES
import io.braneren.bepretty_clientes.flux.actions.LoadRewardServices
import io.braneren.bepretty_clientes.flux.actions.REQUEST_REWARD_SERVICES
import io.braneren.bepretty_clientes.flux.actions.REQUEST_REWARD_SERVICES_FAIL
import io.braneren.bepretty_clientes.flux.actions.RequestRewardServicesFail
import io.braneren.bepretty_clientes.flux.actions.SELECT_REWARD
import io.braneren.bepretty_clientes.flux.actions.SET_REWARD_SERVICES
import io.braneren.bepretty_clientes.flux.actions.SelectReward
import io.braneren.bepretty_clientes.flux.actions.SetRewardServices
import io.braneren.bepretty_clientes.models.Reward
import io.braneren.bepretty_clientes.models.SearchObjectService
import io.braneren.bepretty_clientes.network.RestError

object RewardDetailStore : Store {

    interface StateChangeListener {
        fun onStateChange(state: RewardDetailStoreState)
    }

    var state: RewardDetailStoreState
    /**
     * The starting state has no reward, an empty list, no last page, no error, and status
     * ASYNC_STATE_DONE.
     */
    var initialState = RewardDetailStoreState(null, emptyList(), null, null, ASYNC_STATE_DONE)

    var subscriptions: MutableList<StateChangeListener> = mutableListOf()

    init {
        Dispatcher.subscribe(this)
        state = initialState
    }

    override fun handle(action: Action) {
        val currState = state
        state = reduce(currState, action)

        // The != check compares references. Only a reducer that returns the same object, such as
        // the default case or clearing an already-initial state, skips the callbacks.
        if (state != currState) {
            subscriptions.forEach { it.onStateChange(state) }
        }
    }

    private fun reduce(state: RewardDetailStoreState, action: Action): RewardDetailStoreState {
        when (action.type) {
            SELECT_REWARD -> {
                val selectAction = action as SelectReward
                // Selecting a reward drops services, page and error from any earlier reward and
                // builds a fresh state rather than reusing initialState.
                return RewardDetailStoreState(selectAction.reward, emptyList(), null, null, ASYNC_STATE_DONE)
            }
            SET_REWARD_SERVICES -> {
                val servicesAction = action as SetRewardServices

                // Both services and lastPage are set to the same incoming list. Any error is
                // cleared and loading ends.
                return RewardDetailStoreState(state.reward,
                                              servicesAction.services,
                                              servicesAction.services,
                                              null,
                                              ASYNC_STATE_DONE)
            }
            LOAD_REWARD_SERVICES -> {
                val servicesAction = action as LoadRewardServices

                // The accumulated list is joined with the new page through concat, while lastPage
                // holds only the new page. For example, 20 loaded plus a 10-item page makes a
                // 30-item list with lastPage of 10.
                return RewardDetailStoreState(state.reward,
                                              state.services.concat(servicesAction.services),
                                              servicesAction.services,
                                              null,
                                              ASYNC_STATE_DONE)
            }
            REQUEST_REWARD_SERVICES -> {
                // The list and lastPage are kept while loading, and any earlier error is cleared.
                return RewardDetailStoreState(state.reward,
                                              state.services,
                                              state.lastPage,
                                              null,
                                              ASYNC_STATE_LOADING)
            }
            REQUEST_REWARD_SERVICES_FAIL -> {
                val failAction = action as RequestRewardServicesFail
                // Services already loaded stay visible alongside the error, and status returns to
                // done.
                return RewardDetailStoreState(state.reward,
                                              state.services,
                                              state.lastPage,
                                              failAction.error,
                                              ASYNC_STATE_DONE)
            }
            CLEAR_REWARD_SELECTION -> {
                return initialState
            }
        }
        // Unhandled types return the same instance, which handle treats as no change.
        return state
    }

    /**
     * The new listener is given the current state at once, before any further action.
     */
    fun subscribe(stateHandler: StateChangeListener): StateChangeListener {
        subscriptions.add(stateHandler)
        stateHandler.onStateChange(state)
        return stateHandler
    }

    fun unsubscribe(stateHandler: StateChangeListener) {
        subscriptions.remove(stateHandler)
    }

    /**
     * This is not a data class, so equality is identity, which is why almost every reduce branch
     * counts as a change.
     */
    class RewardDetailStoreState(val reward: Reward?,
                                 val services: List<SearchObjectService>,
                                 val lastPage: List<SearchObjectService>?,
                                 val error: RestError?,
                                 val status: String)
}
