/*
 * Connects RewardsStore to a RewardsView. Store states show an error, set loadedOnce when loading,
 * or render total credits and then rewards. loadRewards and getTotalCredits show the loading state
 * and dispatch fetch actions whose results return through the same listener. destroy detaches the
 * view and unsubscribes, so init must have run first because stateHandler is lateinit.
 */
package io.braneren.bepretty_clientes.presenters

import io.braneren.bepretty_clientes.flux.ASYNC_STATE_LOADING
import io.braneren.bepretty_clientes.flux.actions.fetchRewards
import io.braneren.bepretty_clientes.flux.actions.fetchTotalCredits
import io.braneren.bepretty_clientes.flux.stores.RewardsStore
import io.braneren.bepretty_clientes.view.RewardsView

class RewardsPresenter {

    var view: RewardsView? = null
    lateinit var stateHandler: RewardsStore.StateChangeListener
    var loadedOnce = false

    fun init() {
        stateHandler = RewardsStore.subscribe(object : RewardsStore.StateChangeListener {

            override fun onStateChange(state: RewardsStore.RewardsStoreState) {

                when {
                    state.error != null -> view?.showError(state.error!!.message)
                    // A loading state only sets the flag. The loading indicator is shown by the
                    // load methods instead.
                    state.status == ASYNC_STATE_LOADING -> loadedOnce = true
                    else -> {
                        view?.render(state.totalCredits)
                        view?.render(state.rewards)
                    }
                }

            }

        })

    }

    fun destroy() {
        view = null
        RewardsStore.unsubscribe(stateHandler)
    }

    fun loadRewards() {
        view?.let {
            // Skipped when the view has no context.
            if (view?.context != null) {
                view?.showLoading()
                fetchRewards(view!!.context!!)
            }
        }
    }

    fun getTotalCredits() {
        view?.let {
            if (view?.context != null) {
                view?.showLoading()
                fetchTotalCredits(view!!.context!!)
            }
        }
    }
}
