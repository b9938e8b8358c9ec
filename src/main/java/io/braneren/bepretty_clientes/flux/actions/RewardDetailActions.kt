/*
 * Queries the services listed for the reward detail screen and dispatches them as actions. Both
 * functions dispatch RequestRewardServices first, then run a "service" match-type search with page
 * size 10, empty strings and empty filter lists. Each hit is cast to SearchObjectService.
 * fetchRewardServices starts at the caller's offset and dispatches LoadRewardServices, while
 * refreshRewardServices always starts at offset 0 and dispatches SetRewardServices.
 */
package io.braneren.bepretty_clientes.flux.actions

import android.content.Context

import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.models.Reward
import io.braneren.bepretty_clientes.models.SearchObject
import io.braneren.bepretty_clientes.models.SearchObjectService
import io.braneren.bepretty_clientes.repositories.SearchRepository
import io.braneren.bepretty_clientes.repositories.impl.SearchRepositoryImpl

/**
 *  Actions used to handle Reward Detail Store
 */

val LOAD_REWARD_SERVICES = "load_reward_services"
val SET_REWARD_SERVICES = "set_reward_services"
val SELECT_REWARD = "select_reward"
val CLEAR_REWARD_SELECTION = "clear_reward_selection"
val REQUEST_REWARD_SERVICES = "request_reward_services"
val REQUEST_REWARD_SERVICES_FAIL = "request_reward_services_fail"

class RequestRewardServices : Action(REQUEST_REWARD_SERVICES)

/**
 * The offset is passed through unchanged; the page size stays fixed at 10.
 */
fun fetchRewardServices(r: Reward, offset: Int, ctx: Context) {
    Dispatcher.dispatch(RequestRewardServices())

    /**
     * A fresh repository is built per call, so calls share no repository state.
     */
    val repository = SearchRepositoryImpl()
    repository.searchByMatchType(
            ctx,
            "service",
            "",
            "",
            offset,
            10,
            emptyList(),
            emptyList(),
            object : SearchRepository.SearchListener {
                override fun onSearchResults(list: List<SearchObject>) {
                    val services = ArrayList<SearchObjectService>()
                    // Each result is cast with as, so the search must return only
                    // SearchObjectService items.
                    list.forEach { services.add(it as SearchObjectService) }
                    Dispatcher.dispatch(LoadRewardServices(services))
                }
            }
    )
}

/**
 * Same query as fetchRewardServices but pinned to the first page, and the result is dispatched as
 * a set action rather than a load action.
 */
fun refreshRewardServices(r: Reward, ctx: Context) {
    Dispatcher.dispatch(RequestRewardServices())

    val repository = SearchRepositoryImpl()
    repository.searchByMatchType(
        ctx,
        "service",
        "",
        "",
        0,
        10,
        emptyList(),
        emptyList(),
        object : SearchRepository.SearchListener {
            override fun onSearchResults(list: List<SearchObject>) {
                val services = ArrayList<SearchObjectService>()
                list.forEach { services.add(it as SearchObjectService) }
                Dispatcher.dispatch(SetRewardServices(services))
            }
        }
    )
}
