/*
 * Connects RewardDetailStore to a RewardDetailView. Each store state shows an error, shows a
 * loading indicator, or renders the reward and its services. A rendered state also stores the
 * reward and uses the service count as the next offset. Further pages are then requested until the
 * store reports a last page. init must run before destroy because stateHandler is lateinit.
 */
package io.braneren.bepretty_clientes.presenters

import io.braneren.bepretty_clientes.flux.ASYNC_STATE_LOADING
import io.braneren.bepretty_clientes.flux.actions.fetchRewardServices
import io.braneren.bepretty_clientes.flux.actions.refreshRewardServices
import io.braneren.bepretty_clientes.flux.stores.RewardDetailStore
import io.braneren.bepretty_clientes.models.Reward
import io.braneren.bepretty_clientes.view.RewardDetailView

class RewardDetailPresenter {

    var view: RewardDetailView? = null
    lateinit var stateHandler: RewardDetailStore.StateChangeListener

    var reward: Reward? = null
    /**
     * This is the next fetch offset, taken from the size of the last rendered service list. For
     * example, 20 loaded services make the next page start at 20.
     */
    var offset = 0

    fun init() {
        stateHandler = RewardDetailStore.subscribe(object : RewardDetailStore.StateChangeListener {

            override fun onStateChange(state: RewardDetailStore.RewardDetailStoreState) {

                // The branch order matters. A state holding both an error and a reward shows only
                // the error, and a loading state is never rendered.
                when {
                    state.error != null -> view?.showError(state.error!!.message)

                    state.status == ASYNC_STATE_LOADING -> view?.showServicesLoading()

                    state.reward != null -> {

                        reward = state.reward
                        offset = state.services.size

                        view?.render(state.reward, state.services)

                        // Keep loading pages until the last page is known.
                        if (state.lastPage == null && state.status != ASYNC_STATE_LOADING) {
                            loadRewardServices()
                        }

                    }

                }

            }

        })
    }

    fun destroy() {
        view = null
        RewardDetailStore.unsubscribe(stateHandler)
    }

    fun loadRewardServices() {
        // Nothing is fetched until a rendered state has set reward, or while there is no view or
        // its context is null.
        reward?.let {
            view?.let {
                if (it.context != null)
                    fetchRewardServices(reward!!, offset, it.context)
            }
        }
    }

    fun refreshRewardServices(r: Reward) {
        view?.let {
            if (it.context != null)
                refreshRewardServices(r, view!!.context)
        }
    }

}
