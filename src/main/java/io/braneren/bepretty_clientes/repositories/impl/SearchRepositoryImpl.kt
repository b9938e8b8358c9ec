/*
 * Runs searches and delivers results with nulls removed. Two public entry points build a query
 * map, one from loose arguments and one from a SearchRequest. Both then hand that map to the
 * private search, which calls the backend.
 */
package io.braneren.bepretty_clientes.repositories.impl

import android.content.Context

import io.braneren.bepretty_clientes.models.SearchObject
import io.braneren.bepretty_clientes.models.requestBuilders.SearchRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestCallback
import io.braneren.bepretty_clientes.network.RestClient
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.SearchRepository

import retrofit.client.Response

/**
 * A failed search is reported as no results, since SearchListener has no failure callback.
 */
class SearchRepositoryImpl : SearchRepository {

    override fun searchByMatchType(ctx: Context, matchType: String?, query: String?, sortBy: String?, offset: Int, limit: Int,
                                   categories: List<Int>?, neighborhoods: List<String>?, listener: SearchRepository.SearchListener) {
        // search, limit and offset are always sent, and a null query becomes an empty search
        // string. For example, query "nails" with offset 20 and limit 10 gives search=nails,
        // limit=10, offset=20.
        val parameters = mutableMapOf("search" to (query ?: ""), "limit" to limit.toString(), "offset" to offset.toString())
        // match_type is added whenever it is non-null, even if it is empty. The optional fields
        // below are also left out when they are empty.
        matchType?.let { parameters["match_type"] = it }
        sortBy?.takeIf { it.isNotEmpty() }?.let { parameters["order_by"] = it }
        // Category ids are joined with commas, so [3, 7] is sent as categories=3,7. Neighborhoods
        // are joined the same way under the singular key neighborhood.
        categories?.takeIf { it.isNotEmpty() }?.let { parameters["categories"] = it.joinToString(",") }
        neighborhoods?.takeIf { it.isNotEmpty() }?.let { parameters["neighborhood"] = it.joinToString(",") }
        search(ctx, parameters, listener)
    }

    override fun search(ctx: Context, searchRequest: SearchRequest, listener: SearchRepository.SearchListener) {
        search(ctx, searchRequest.queryParameters(), listener)
    }

    private fun search(ctx: Context, parameters: Map<String, String>, listener: SearchRepository.SearchListener) {
        RestClient(ctx).apiService.search(parameters, object : RestCallback<Page<SearchObject>>() {
            override fun failure(error: RestError) {
                listener.onSearchResults(mutableListOf())
            }

            override fun success(page: Page<SearchObject>, response: Response) {
                // Null entries from the backend are dropped, and a new mutable list is passed on.
                listener.onSearchResults(page.elements.filterNotNull().toMutableList())
            }
        })
    }
}
