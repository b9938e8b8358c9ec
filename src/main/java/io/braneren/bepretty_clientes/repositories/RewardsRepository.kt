/*
 * Fetches rewards page by page. The PageRequest picks the page, and the generic
 * PageRetrievedListener receives Reward items.
 */
package io.braneren.bepretty_clientes.repositories

import android.content.Context
import io.braneren.bepretty_clientes.models.Reward
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.repositories.listeners.PageRetrievedListener

interface RewardsRepository {
    fun getAllRewards(ctx: Context, pageRequest: PageRequest, listener: PageRetrievedListener<Reward>)
}
