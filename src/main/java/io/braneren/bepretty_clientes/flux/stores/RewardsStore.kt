/*
 * Holds the rewards screen state as a single immutable snapshot, rebuilt by reduce for each action
 * the Dispatcher delivers. handle passes the current snapshot and the action to reduce, stores the
 * result and pushes it to every registered listener. Listeners join through subscribe, which hands
 * them the current snapshot at once, and leave through unsubscribe. Loads of rewards and of total
 * credits share one status field and one error field.
 */
package io.braneren.bepretty_clientes.flux.stores

import io.braneren.bepretty_clientes.flux.ASYNC_STATE_DONE
import io.braneren.bepretty_clientes.flux.ASYNC_STATE_LOADING
import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.flux.actions.Action
import io.braneren.bepretty_clientes.flux.actions.LOAD_REWARDS
import io.braneren.bepretty_clientes.flux.actions.LOAD_TOTAL_CREDITS
import io.braneren.bepretty_clientes.flux.actions.LoadRewards
import io.braneren.bepretty_clientes.flux.actions.LoadTotalCredits
import io.braneren.bepretty_clientes.flux.actions.REQUEST_REWARDS
import io.braneren.bepretty_clientes.flux.actions.REQUEST_REWARDS_FAIL
import io.braneren.bepretty_clientes.flux.actions.REQUEST_TOTAL_CREDITS
import io.braneren.bepretty_clientes.flux.actions.REQUEST_TOTAL_CREDITS_FAIL
import io.braneren.bepretty_clientes.flux.actions.RequestRewardsFail
import io.braneren.bepretty_clientes.flux.actions.RequestTotalCreditsFail
import io.braneren.bepretty_clientes.models.Reward
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestError

object RewardsStore : Store {

    /**
     * Kotlin objects initialize on first access, so the store receives dispatched actions only
     * after some code has referenced it.
     */
    init {
        Dispatcher.subscribe(this)
    }

    /**
     * A plain class without equals, so handle compares two snapshots by reference.
     */
    class RewardsStoreState(val status: String,
                            val lastPage: Page<Reward>?,
                            val rewards: List<Reward>,
                            val totalCredits: Double?,
                            val error: RestError?)

    interface StateChangeListener {
        fun onStateChange(state : RewardsStoreState)
    }

    var subscriptions: MutableList<StateChangeListener> = mutableListOf()

    var state: RewardsStoreState = RewardsStoreState(ASYNC_STATE_DONE, null, emptyList(), null, null)

    /**
     * Every recognised action builds a new snapshot, so listeners fire even when its fields match
     * the old ones; only unknown actions return the same instance and notify nobody.
     */
    override fun handle(action: Action) {
        val newState = reduce(state, action)
        if (newState != state) {
            state = newState
            subscriptions.forEach({ it -> it.onStateChange(state)})
        }
    }

    private fun reduce(state: RewardsStoreState, action: Action): RewardsStoreState {
        return when (action.type) {
            // A loaded page replaces the reward list with its elements rather than appending to
            // it, keeps the credits and clears any earlier error.
            LOAD_REWARDS -> with(action as LoadRewards) {
                RewardsStoreState(ASYNC_STATE_DONE,
                        rewardsPage,
                        rewardsPage.elements,
                        state.totalCredits,
                        null)
            }
            // A request only switches the status to loading; the previous list and credits stay
            // visible meanwhile.
            REQUEST_REWARDS -> RewardsStoreState(ASYNC_STATE_LOADING,
                    state.lastPage,
                    state.rewards,
                    state.totalCredits,
                    null)
            // A failure ends loading and keeps the last good data alongside the error.
            REQUEST_REWARDS_FAIL -> with(action as RequestRewardsFail) {
                RewardsStoreState(ASYNC_STATE_DONE,
                        state.lastPage,
                        state.rewards,
                        state.totalCredits,
                        error)
            }
            LOAD_TOTAL_CREDITS -> with(action as LoadTotalCredits) {
                RewardsStoreState(ASYNC_STATE_DONE,
                        state.lastPage,
                        state.rewards,
                        totalCredits,
                        null)
            }
            REQUEST_TOTAL_CREDITS -> RewardsStoreState(ASYNC_STATE_LOADING,
                    state.lastPage,
                    state.rewards,
                    state.totalCredits,
                    null)
            REQUEST_TOTAL_CREDITS_FAIL -> with(action as RequestTotalCreditsFail) {
                RewardsStoreState(ASYNC_STATE_DONE,
                        state.lastPage,
                        state.rewards,
                        state.totalCredits,
                        error)
            }
            else -> state
        }
    }

    /**
     * Returns the same listener so the caller can keep it for a later unsubscribe.
     */
    fun subscribe(stateHandler: StateChangeListener): StateChangeListener {
        subscriptions.add(stateHandler)
        stateHandler.onStateChange(state)
        return stateHandler
    }

    fun unsubscribe(stateHandler: StateChangeListener) {
        subscriptions.remove(stateHandler)
    }

}
