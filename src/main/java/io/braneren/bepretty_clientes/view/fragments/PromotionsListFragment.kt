/*
 * A fragment that shows a paged, pull-to-refresh list of discount types. onCreateView inflates the
 * layout, finds the views, configures the list and installs the refresh and scroll listeners.
 * initPromotions must be called after that to attach the adapter and load the first page. Each
 * load goes through getPromotions, which sets the shared isLoading flag and, in its callbacks,
 * records the latest page, updates the adapter's list and switches between the list and the empty
 * view. Scrolling near the end calls getNextPage, which follows currentDiscountTypePage to request
 * the page after it.
 */
package io.braneren.bepretty_clientes.view.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.DiscountType
import io.braneren.bepretty_clientes.models.requestBuilders.DiscountTypeRequest
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.PromotionsRepository
import io.braneren.bepretty_clientes.repositories.impl.PromotionsRepositoryImpl
import io.braneren.bepretty_clientes.view.adapters.PromotionsRecyclerAdapter

class PromotionsListFragment: Fragment() {

    /**
     * Every request in getPromotions goes through this repository, and being a var it can be
     * reassigned before a load starts.
     */
    var promotionsRepository: PromotionsRepository = PromotionsRepositoryImpl()
    /**
     * This is the most recent page that loaded successfully. It stays null until the first
     * success, so getNextPage does nothing before then.
     */
    var currentDiscountTypePage: Page<DiscountType>? = null

    var mView: View? = null
    lateinit var promotionsView: RecyclerView
    lateinit var emptyView: View
    lateinit var headerViews: List<View>
    lateinit var refresh: SwipeRefreshLayout
    lateinit var promotionsAdapter: PromotionsRecyclerAdapter
    /**
     * This flag is set when a request starts and cleared in both callbacks. The scroll listener
     * checks it so that one in-flight page request is not joined by another, but refresh does not
     * check it.
     */
    var isLoading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_promotions_list, container, false)
        this.mView = view

        // initRefresh reads mView, so mView must be assigned on the line above before it is
        // called.
        view?.let { _view ->

            initRefresh()

            promotionsView = view.findViewById(R.id.results_list)
            val layoutManager = LinearLayoutManager(_view.context)

            val mDividerItemDecoration = DividerItemDecoration(_view.context,
                    DividerItemDecoration.VERTICAL)

            // The divider drawable is required: if it cannot be loaded, the !! on the next line
            // throws.
            val divider = ContextCompat.getDrawable(activity as Context, R.drawable.list_divider)
            mDividerItemDecoration.setDrawable(divider!!)
            promotionsView.addItemDecoration(mDividerItemDecoration)

            layoutManager.orientation = LinearLayoutManager.VERTICAL
            layoutManager.isItemPrefetchEnabled = true
            layoutManager.initialPrefetchItemCount = 20
            promotionsView.layoutManager = layoutManager

            promotionsView.setHasFixedSize(true)
            promotionsView.setItemViewCacheSize(20)
            promotionsView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)

            emptyView = view.findViewById(R.id.emptyView)
            emptyView.visibility = View.GONE
            refresh = view.findViewById(R.id.refresh)

            // The adapter starts with an empty mutable list and is not attached to the
            // RecyclerView until initPromotions runs.
            promotionsAdapter = PromotionsRecyclerAdapter(context as Activity, mutableListOf(), R.layout.promotion_card, true)

            headerViews = listOf(view.findViewById<View>(R.id.header_view))

            initScroll(promotionsView)
        }

        return mView
    }

    fun showPromotionsLoading() {
        promotionsAdapter.addLoader()
    }

    /**
     * The lateinit views and adapter are only assigned in onCreateView, so calling this before the
     * view exists throws.
     */
    fun initPromotions(context: Context) {
        promotionsView?.let {
            refresh.isRefreshing = true
            promotionsView.adapter = promotionsAdapter
            refresh(context)
        }
    }

    fun refresh(context: Context) {
        // A refresh requests 10 items from page 0. Passing isRefreshing as true makes onSuccess
        // clear the current items instead of appending to them.
        getPromotions(context, PageRequest(10, 0), true)
    }

    /**
     * Nothing happens until a page has loaded or when the last page reports no next page.
     * Otherwise a loader is added and the page computed by nextPage is requested.
     */
    fun getNextPage(context: Context) {
        currentDiscountTypePage?.let {
            if (it.hasNextPage()) {
                showPromotionsLoading()
                val pageRequest = it.nextPage()
                getPromotions(context, pageRequest)
            }
        }
    }

    fun getPromotions(context: Context, pageRequest: PageRequest, isRefreshing: Boolean? = false) {
        isLoading = true

        promotionsRepository.discountTypes(context,
                DiscountTypeRequest.DiscountTypeRequestBuilder().createDiscountTypeRequest(pageRequest),
                object : PromotionsRepository.DiscountTypesPageRetrievedListener {
            // On failure the empty view is shown even if items were already loaded, and
            // currentDiscountTypePage is left unchanged.
            override fun onFail(error: RestError) {
                emptyView.visibility = View.VISIBLE
                promotionsView.visibility = View.GONE
                refresh.isRefreshing = false
                isLoading = false
            }

            override fun onSuccess(discountTypesPage: Page<DiscountType>) {

                currentDiscountTypePage = discountTypesPage
                val discountTypes = discountTypesPage.elements
                // The flag is nullable, so the comparison with true treats null the same as false,
                // which means append.
                if (isRefreshing == true) {
                    promotionsAdapter.discountTypes.clear()
                    refresh.isRefreshing = false
                } else if (promotionsAdapter.discountTypes != null && !promotionsAdapter.discountTypes.isEmpty()) {
                    // Drop the trailing loader placeholder before appending the next page
                    if (promotionsAdapter.discountTypes.last() == null) {
                        promotionsAdapter.discountTypes.removeAt(promotionsAdapter.discountTypes.lastIndex)
                    }
                }

                promotionsAdapter.addDiscountTypes(discountTypes)

                // This check runs after the new items are added, so a refresh that returns no
                // elements ends on the empty view.
                if (promotionsAdapter.discountTypes.isEmpty()) {
                    promotionsView.visibility = View.GONE
                    emptyView.visibility = View.VISIBLE
                } else {
                    promotionsView.visibility = View.VISIBLE
                    emptyView.visibility = View.GONE
                }

                isLoading = false
            }
        })
    }

    private fun initScroll(recycler: RecyclerView) {

        // These values are recomputed on every scroll callback.
        var totalItemCount: Int? = null
        var lastVisibleItem: Int?= null

        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // If the fragment is detached there is no context to pass to getNextPage, so the
                // callback stops here.
                context ?: return
                val layoutManager = recycler.layoutManager as LinearLayoutManager

                totalItemCount = layoutManager.itemCount
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                if (!isLoading) {
                    // A page is fetched when the last visible position is within 5 of the end.
                    // With 30 items, position 25 gives 30 <= 30 and triggers a load, while
                    // position 24 gives 30 <= 29 and does not.
                    if (totalItemCount!! <= lastVisibleItem!! + 5) {
                        getNextPage(context!!)
                    }
                }

            }

        })
    }

    private fun initRefresh() {
        mView?.let {
            // This local value shadows the refresh property, which onCreateView assigns to the
            // same id afterwards.
            val refresh = it.findViewById<SwipeRefreshLayout>(R.id.refresh)

            refresh?.let {
                refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {

                        context ?: return
                        // A pull-to-refresh reloads from the first page and replaces the list.
                        refresh(context!!)

                    }
                })

                // The spinner is shown as soon as the view is created, before any request starts.
                // onSuccess or onFail clears it.
                refresh.isRefreshing = true
            }
        }
    }

}
