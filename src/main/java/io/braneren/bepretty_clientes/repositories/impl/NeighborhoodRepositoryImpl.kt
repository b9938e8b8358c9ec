/*
 * Fetches the neighborhood list in one request with "limit" set to "0". The listener gets either
 * the page's elements or the RestError. Unlike the category fetch, nothing is stored locally.
 */
package io.braneren.bepretty_clientes.repositories.impl

import android.content.Context
import io.braneren.bepretty_clientes.models.Neighborhood
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestCallback
import io.braneren.bepretty_clientes.network.RestClient
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.NeighborhoodRepository
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener
import retrofit.client.Response

class NeighborhoodRepositoryImpl : NeighborhoodRepository {

    override fun getNeighborhoods(ctx: Context, listener: DataRetrievedListener<List<Neighborhood>>) {
        RestClient(ctx).apiService.neighborhoods(mapOf("limit" to "0"), object : RestCallback<Page<Neighborhood>>() {
            override fun failure(error: RestError) {
                listener.onFail(error)
            }

            override fun success(page: Page<Neighborhood>, response: Response) {
                // Only the elements reach the listener, and any paging fields of the Page are
                // dropped.
                listener.onDataRetrieved(page.elements)
            }
        })
    }
}
