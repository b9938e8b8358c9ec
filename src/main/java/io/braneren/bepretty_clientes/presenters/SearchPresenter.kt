/*
 * Runs a paged search of ten items per page and keeps the results in data for a SearchView. search
 * stores its parameters and loads the first page. getNextPage appends a page and refresh reloads
 * the first page, both reusing those parameters. Each request writes a random id to lastRequestId,
 * and a callback applies its results only if its id is still the latest. While more may follow,
 * data ends with a null loading cell.
 */
package io.braneren.bepretty_clientes.presenters

import android.content.Context
import android.support.v7.util.DiffUtil
import io.braneren.bepretty_clientes.models.SearchObject
import io.braneren.bepretty_clientes.repositories.SearchRepository
import io.braneren.bepretty_clientes.repositories.impl.FiltersRepositoryImpl
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.view.SearchView
import java.util.UUID

class SearchPresenter(var view: SearchView?, var searchRepository: SearchRepository) {

    val data: MutableList<SearchObject?> = mutableListOf()
    /**
     * This flag is set by each response. A full page of 10 means another page may exist, while 7
     * results clear it.
     */
    var hasNextPage = true
    /**
     * Guards getNextPage and refresh, which rely on the last* fields that search sets.
     */
    private var queriedOnce = false

    private var lastRequestId: String? = null

    var lastQuery: String? = null
    var lastMatchType: String? = null
    var lastSortParam: String? = null
    var lastNeighborhoodFilters: List<String>? = null
    var lastCategoryFilters: List<Int>? = null

    /**
     * Starts a search
     */
    fun search(ctx: Context, matchType: String, query: String, sortBy: String, categoriesFilter: List<Int>, neighborhoodFilter: List<String>) {

        // The neighborhood filter is passed through FiltersRepositoryImpl with the stored country
        // code. Its result, not the raw filter, is sent and kept for later pages.
        val neighborhoods = FiltersRepositoryImpl().getNeighborhoods(ctx, Libcomun.getStoredCountryCode(ctx), neighborhoodFilter)

        view?.searchBegin()

        lastCategoryFilters = categoriesFilter
        lastNeighborhoodFilters = neighborhoods
        lastQuery = query
        lastSortParam = sortBy
        lastMatchType = matchType

        val requestId = UUID.randomUUID().toString()
        lastRequestId = requestId

        queriedOnce = true

        searchRepository.searchByMatchType(ctx, matchType, query, sortBy, 0, 10, categoriesFilter, neighborhoods, object : SearchRepository.SearchListener {

            override fun onSearchResults(list: List<SearchObject>) {

                // Results from a request that a newer search, page or refresh has superseded are
                // dropped.
                if (requestId == lastRequestId) {

                    this@SearchPresenter.hasNextPage = list.size >= 10

                    this@SearchPresenter.data.clear()
                    this@SearchPresenter.data.addAll(list)

                    if (hasNextPage)
                        data.add(null) // Create a spot for the loading cell at the end of the data

                    view?.let {
                        it.update(null)
                    }

                    view?.searchEnd()

                }
            }
        })

    }

    /**
     * Gets the next page of data
     */
    fun getNextPage(ctx: Context) {

        // Does nothing before the first search, or once a short page has ended the results.
        if (hasNextPage && queriedOnce) {

            val requestId = UUID.randomUUID().toString()
            lastRequestId = requestId

            // The offset leaves out the loading placeholder that ends data while a page may follow.
            searchRepository.searchByMatchType(ctx, lastMatchType, lastQuery, lastSortParam, data.size - 1, 10, lastCategoryFilters, lastNeighborhoodFilters, object : SearchRepository.SearchListener {

                override fun onSearchResults(list: List<SearchObject>) {

                    if (requestId == lastRequestId) {

                        this@SearchPresenter.hasNextPage = list.size >= 10

                        // Snapshot taken before the change, including the placeholder, so DiffUtil
                        // can compare the old and new lists.
                        val old = mutableListOf<SearchObject?>()
                        old.addAll(data)

                        // While hasNextPage is true, the last element is the null placeholder
                        // added by the previous response.
                        this@SearchPresenter.data.removeAt(data.size - 1)  // Remove the loading placeholder
                        this@SearchPresenter.data.addAll(list)

                        if (hasNextPage) {
                            data.add(null) // Create a spot for the loading cell at the end of the data
                        }
                        
                        // For example, 10 items plus the placeholder followed by a page of 4
                        // becomes 14 items with no placeholder, and the diff describes that change
                        // to the view.
                        val result = DiffUtil.calculateDiff(SearchDiffCallback(old, data))

                        view?.let {
                            it.update(result)
                        }

                        view?.searchEnd()

                    }
                }
            })

        }

    }

    /**
     * Refreshes the first page with the current search data
     */
    fun refresh(ctx: Context) {

        // Like search, this replaces data with the first page, but it reuses the stored parameters
        // and does not call searchBegin.
        if(queriedOnce) {

            val requestId = UUID.randomUUID().toString()
            lastRequestId = requestId

            searchRepository.searchByMatchType(ctx,
                    lastMatchType,
                    lastQuery,
                    lastSortParam,
                    0,
                    10,
                    lastCategoryFilters,
                    lastNeighborhoodFilters, object : SearchRepository.SearchListener {

                override fun onSearchResults(list: List<SearchObject>) {

                    if (requestId == lastRequestId) {

                        this@SearchPresenter.hasNextPage = list.size >= 10

                        this@SearchPresenter.data.clear()
                        this@SearchPresenter.data.addAll(list)

                        if (hasNextPage)
                            data.add(null) // Create a spot for the loading cell at the end of the data

                        view?.let {
                            it.update(null)
                        }

                        view?.searchEnd()

                    }
                }
            })

        }

    }



}
