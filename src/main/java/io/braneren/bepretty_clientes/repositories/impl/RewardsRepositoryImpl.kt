/*
 * Fetches one page of rewards with query parameters built by a PageRequest and reports through a
 * single listener method. Failure and success both go through onPageRetrieved, so the RestError is
 * discarded and null is the listener's only failure signal.
 */
package io.braneren.bepretty_clientes.repositories.impl

import android.content.Context

import io.braneren.bepretty_clientes.models.Reward
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestCallback
import io.braneren.bepretty_clientes.network.RestClient
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.RewardsRepository
import io.braneren.bepretty_clientes.repositories.listeners.PageRetrievedListener

import retrofit.client.Response

/**
 * A failure reaches the listener as a null page.
 */
class RewardsRepositoryImpl : RewardsRepository {

    override fun getAllRewards(ctx: Context, pageRequest: PageRequest, listener: PageRetrievedListener<Reward>) {
        // The query map comes straight from pageRequest.queryParameters, so the caller's
        // PageRequest alone decides the paging.
        RestClient(ctx).apiService.rewards(pageRequest.queryParameters, object : RestCallback<Page<Reward>>() {
            override fun failure(error: RestError) {
                listener.onPageRetrieved(null)
            }

            override fun success(rewards: Page<Reward>, response: Response) {
                listener.onPageRetrieved(rewards)
            }
        })
    }
}
