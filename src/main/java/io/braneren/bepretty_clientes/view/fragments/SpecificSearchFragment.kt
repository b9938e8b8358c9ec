/*
 * Shows a list of search results for either venues or services, acting as the SearchView that a
 * SearchPresenter drives. onCreateView builds the list, wires refresh and scroll handling, creates
 * the presenter with this fragment and searchRepository, installs an adapter chosen by matchType
 * and starts an empty search. Results reach update, which refills the adapter either through a
 * background venue mapping or directly with a DiffResult, then clears isLoading and, after a new
 * search, scrolls back to the top. The scroll listener shares isLoading and totalTranslateY with
 * that path: it asks for the next page near the list end and slides the header views with the
 * scroll.
 */
package io.braneren.bepretty_clientes.view.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.util.DiffUtil
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.SharedConstants
import io.braneren.bepretty_clientes.presenters.SearchPresenter
import io.braneren.bepretty_clientes.repositories.SearchRepository
import io.braneren.bepretty_clientes.repositories.impl.SearchRepositoryImpl
import io.braneren.bepretty_clientes.services.mappers.VenueItemMapper
import io.braneren.bepretty_clientes.util.Utils
import io.braneren.bepretty_clientes.view.SearchView
import io.braneren.bepretty_clientes.view.activity.SpecificSearchActivity
import io.braneren.bepretty_clientes.view.adapters.SearchObjectsRecyclerAdapter
import io.braneren.bepretty_clientes.view.adapters.VenuesRecyclerAdapter

class SpecificSearchFragment : Fragment(), SearchView {

    lateinit var resultsView: RecyclerView
    var mView: View? = null
    /**
     * Current vertical offset of the header views in pixels; it stays at or below 0, is written by
     * the scroll listener and is reset to 0 when the scroll-reset animation ends.
     */
    var totalTranslateY = 0f
    /**
     * True from the moment a next page is requested until update has applied new data, so the
     * scroll listener does not request another page meanwhile.
     */
    var isLoading = false
    lateinit var headerViews: List<View>
    lateinit var categoryLabel: TextView
    lateinit var filtersButton: View
    /**
     * Selects both the adapter type and the match type passed to the presenter; only "venue" and
     * "service" are handled. Set before onCreateView, only the field changes and onCreateView
     * later builds the matching adapter; set afterwards, the list gets a fresh empty adapter at
     * once.
     */
    var matchType = "venue"
        set(value) {
            field = value
            if (mView != null) {
                resultsView = mView!!.findViewById(R.id.results_list)
                setResultsAdapter(resultsView)
            }
        }
    /**
     * Raised by search and consumed by resetScrollIfNeeded once the next result set is shown, so
     * only a new search, not a next page, jumps back to the top.
     */
    var resetScrollNextUpdate = false
    var searchRepository : SearchRepository = SearchRepositoryImpl()

    var presenter: SearchPresenter? = null

    /**
     * Shows the refresh spinner while a search runs; searchEnd hides it again. Both do nothing
     * before onCreateView has inflated the view.
     */
    override fun searchBegin() {
        if (mView != null) {
            val refreshLayout = mView!!.findViewById<SwipeRefreshLayout>(R.id.refresh)
            if (refreshLayout != null) {
                refreshLayout.isRefreshing = true
            }
        }
    }


    /**
     * Applies the presenter's current data to the list. The adapter work finishes later in the
     * OnFinishInflateViews callback, while the empty-state switch below runs straight away on the
     * same data.
     */
    override fun update(diff: DiffUtil.DiffResult?) {
        if (mView != null) {
            val emptyView = mView!!.findViewById<View>(R.id.emptyView)
            emptyView.visibility = View.GONE
            resultsView = mView!!.findViewById(R.id.results_list)
            // The cast must match the adapter setResultsAdapter installed for the same matchType;
            // for any other matchType neither branch runs and only visibility changes.
            if (matchType == "venue") {
                val adapt = resultsView.adapter as VenuesRecyclerAdapter
                adapt.inflateViews(10, mView as ViewGroup, object : SearchObjectsRecyclerAdapter.OnFinishInflateViews {
                    override fun onFinish() {
                        mapVenuesBackground(adapt)
                    }
                })
            } else if (matchType == "service") {
                val adapt = resultsView.adapter as SearchObjectsRecyclerAdapter

                (resultsView.adapter as? SearchObjectsRecyclerAdapter)
                        ?.inflateViews(10, mView as ViewGroup, object : SearchObjectsRecyclerAdapter.OnFinishInflateViews {
                            override fun onFinish() {
                                adapt.setData(presenter?.data)
                                // A DiffResult updates only the changed rows; without one the
                                // whole list is rebound.
                                if (diff != null) {
                                    diff.dispatchUpdatesTo(resultsView.adapter)
                                } else {
                                    resultsView.adapter!!.notifyDataSetChanged()
                                }
                                resetScrollIfNeeded()
                                isLoading = false
                            }
                        })
            }
            val noResultsView = mView!!.findViewById<View>(R.id.noResults)
            // Example: an empty result hides the list and shows the noResults view, while the
            // emptyView above is hidden in every case.
            if (presenter?.data!!.isEmpty()) {
                resultsView.visibility = View.GONE
                noResultsView.visibility = View.VISIBLE
            } else {
                resultsView.visibility = View.VISIBLE
                noResultsView.visibility = View.GONE
            }
        }
    }

    /**
     * Runs after each data update but acts only once per search: it scrolls to the first item,
     * animates the headers back to 0 over 500 ms and drops the flag, so later pages keep the
     * scroll position.
     */
    fun resetScrollIfNeeded() {
        if (resetScrollNextUpdate) {
            resultsView.smoothScrollToPosition(0)
            for (v in headerViews) {
                v.animate().setDuration(500).translationY(0f).withEndAction(object : Runnable {
                    override fun run() {
                        totalTranslateY = 0f
                    }
                })
            }
            resetScrollNextUpdate = false
        }
    }

    // Maps the search results to venue items off the UI thread, then hands them to the adapter
    private fun mapVenuesBackground(adapter: VenuesRecyclerAdapter) {
        // The mapping runs on a plain thread; only setVenuesDataSet, the scroll reset and clearing
        // isLoading go back to the UI thread. If activity is null by then, the UI step is skipped
        // and isLoading stays true.
        object : Thread() {
            override fun run() {
                val mapper = VenueItemMapper()
                val venueItems = mapper.searchObjectToVenueItems(activity, presenter?.data)

                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        adapter.setVenuesDataSet(venueItems)
                        resetScrollIfNeeded()
                        isLoading = false
                    }
                })
            }
        }.start()
    }

    /**
     * Installs a new adapter with an empty list for the current matchType, replacing any previous
     * adapter and its rows; other values leave the old adapter in place.
     */
    private fun setResultsAdapter(resultsView: RecyclerView) {
        when (matchType) {
            "service" -> resultsView.adapter = SearchObjectsRecyclerAdapter(activity, ArrayList(), R.layout.search_relevant_entry, true)
            "venue" -> resultsView.adapter = VenuesRecyclerAdapter(activity, ArrayList(), R.layout.venue_item, true, true, false)
        }

        resultsView.adapter?.notifyDataSetChanged()
    }

    override fun searchEnd() {
        if (mView != null) {
            val refreshLayout = mView!!.findViewById<SwipeRefreshLayout>(R.id.refresh)
            if (refreshLayout != null) {
                refreshLayout.isRefreshing = false
            }
        }
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_specific_search, container, false)
        if (mView != null) {
            // The spinner switched on here covers the first search started at the end of this
            // method.
            initRefresh()
            resultsView = mView!!.findViewById(R.id.results_list)
            val llm = LinearLayoutManager(mView!!.context)
            val divider = DividerItemDecoration(mView!!.context, DividerItemDecoration.VERTICAL)
            divider.setDrawable(ContextCompat.getDrawable(activity as Context, R.drawable.list_divider)!!)
            resultsView.addItemDecoration(divider)
            llm.orientation = LinearLayoutManager.VERTICAL
            llm.isItemPrefetchEnabled = true
            // Prefetching and a view cache of 20 rows each keep rows ready ahead of the scroll.
            llm.initialPrefetchItemCount = 20

            resultsView.layoutManager = llm
            resultsView.setHasFixedSize(true)
            resultsView.setItemViewCacheSize(20)
            resultsView.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
            filtersButton = mView!!.findViewById(R.id.filters_button_container)
            categoryLabel = mView!!.findViewById(R.id.categoryLabel)
            headerViews = listOf(filtersButton,categoryLabel)
            // SharedConstants.hasSearchFilters decides whether the filters button is shown at all.
            if (SharedConstants.hasSearchFilters) {
                filtersButton.visibility = View.VISIBLE
            } else {
                filtersButton.visibility = View.GONE
            }
            // Outside the search screen the filter button opens it; there FilteredSearchDelegate
            // replaces this listener with its drawer toggle.
            mView!!.findViewById<View>(R.id.toggle_filters_button).setOnClickListener {
                startActivity(SpecificSearchActivity.getCallingIntent(it.context, matchType, "", "", listOf(), listOf(), null))
            }
            // The presenter is created after the listeners are attached; they reach it through
            // presenter?. and do nothing until it exists, and it must exist before the search call
            // below.
            initScroll(resultsView, headerViews)
            presenter = SearchPresenter(this, searchRepository)
            resultsView = mView!!.findViewById(R.id.results_list)
            setResultsAdapter(resultsView)
            // The initial search uses an empty query, no sort and no filters.
            search(mView!!.context, "", "", listOf(), listOf())
            return mView
        }
        return null
    }

    /**
     * Attaches one scroll listener that both pages and moves the headers; it returns early once
     * the fragment has no context.
     */
    private fun initScroll(r: RecyclerView, v: List<View>) {
        var totalItemCount: Int? = null
        var pastVisibleItems: Int? = null

        r.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (context == null) {
                    return
                }
                val linearLayoutManager = r.layoutManager as LinearLayoutManager
                totalItemCount = linearLayoutManager.itemCount
                pastVisibleItems = linearLayoutManager.findLastVisibleItemPosition()
                // Request the next page once the list is within 5 items of its end
                if (!isLoading) {
                    // Example: with 40 items and item 35 as the last visible one, 40 <= 40 so the
                    // next page is requested; with item 34 last visible it is not.
                    if (totalItemCount!! <= pastVisibleItems!! + 5) {
                        presenter?.getNextPage(context!!)
                        isLoading = true
                    }
                }
                // Slide the header views up with the scroll, never below their original position
                totalTranslateY -= Utils.dipToPixels(context, dy.toFloat())
                // Example: with the headers 30 px up (-30), scrolling back by 50 px gives +20,
                // which is clamped to 0.
                totalTranslateY = Math.min(totalTranslateY, 0f)
                for (vi in v) {
                    vi.translationY = totalTranslateY
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

        })
    }

    /**
     * Pulling to refresh asks the presenter to reload; the spinner starts on so the view shows
     * progress until searchEnd turns it off.
     */
    private fun initRefresh() {
        if (mView != null) {
            val refreshLayout = mView!!.findViewById<SwipeRefreshLayout>(R.id.refresh)
            if (refreshLayout != null) {
                refreshLayout.setOnRefreshListener { presenter?.refresh(context!!) }
                refreshLayout.isRefreshing = true
            }
        }
    }

    /**
     * Clears the presenter's reference to this fragment before the view hierarchy is torn down.
     */
    override fun onDestroyView() {
        presenter?.view = null
        super.onDestroyView()
    }


    /**
     * Starts a new search with the current matchType and flags the next update to reset the
     * scroll; before onCreateView has created the presenter, nothing is sent.
     */
    fun search(ctx: Context, query: String, sortBy: String, categoriesFilter: List<Int>, neighborhoodFilter: List<String>) {
        resetScrollNextUpdate = true
        presenter?.search(ctx, matchType, query, sortBy, categoriesFilter, neighborhoodFilter)
    }

    /**
     * Shows the number of active filters in place of the filter icon. Example: 3 shows "3" and
     * hides the icon; 0 or a negative number shows only the icon.
     */
    fun setFiltersBadge(number: Int) {
        if (mView != null) {
            val blackIcon = mView!!.findViewById<View>(R.id.filtersImg)
            val whiteNumber = mView!!.findViewById<TextView>(R.id.activeFilters)
            if (number > 0) {
                blackIcon.visibility = View.GONE
                whiteNumber.visibility = View.VISIBLE
                whiteNumber.text = number.toString() + ""
            } else {
                blackIcon.visibility = View.VISIBLE
                whiteNumber.visibility = View.GONE
            }
        }
    }

    /**
     * A null name hides the category label. categoryLabel is lateinit, so calling this before
     * onCreateView throws.
     */
    fun setSelectedCategory(name: String?) {
        if (name == null) {
            categoryLabel.visibility = View.GONE
        } else {
            categoryLabel.text = name
            categoryLabel.visibility = View.VISIBLE
        }
    }

}
