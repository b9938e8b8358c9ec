/*
 * On creating its view, it binds the views, wires the search box and the see-more button, and
 * starts four loads: categories, promotions, venues (two requests) and services. Each load hides
 * its own progress bar when it answers, then shows either its horizontal list or its placeholder
 * through show. The success callbacks return early once the view is gone, so late replies do not
 * touch released views. onDestroyView disconnects the rewards list before unbinding.
 */
package io.braneren.bepretty_clientes.view.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.RelativeLayout
import android.widget.TextView
import butterknife.ButterKnife
import butterknife.Unbinder
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.models.Category
import io.braneren.bepretty_clientes.models.DiscountType
import io.braneren.bepretty_clientes.models.SearchObject
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.models.requestBuilders.DiscountTypeRequest
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.PromotionsRepository
import io.braneren.bepretty_clientes.repositories.SearchRepository
import io.braneren.bepretty_clientes.repositories.VenuesRepository
import io.braneren.bepretty_clientes.repositories.impl.CategoryRepositoryImpl
import io.braneren.bepretty_clientes.repositories.impl.PromotionsRepositoryImpl
import io.braneren.bepretty_clientes.repositories.impl.SearchRepositoryImpl
import io.braneren.bepretty_clientes.repositories.impl.VenuesRepositoryImpl
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener
import io.braneren.bepretty_clientes.services.mappers.VenueItemMapper
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.view.activity.PromotionsListActivity
import io.braneren.bepretty_clientes.view.activity.SpecificSearchActivity
import io.braneren.bepretty_clientes.view.adapters.PromotionsRecyclerAdapter
import io.braneren.bepretty_clientes.view.adapters.SearchObjectsRecyclerAdapter
import io.braneren.bepretty_clientes.view.adapters.VenuesRecyclerAdapter
import io.braneren.bepretty_clientes.view.components.RewardsList
import io.braneren.bepretty_clientes.view.interfaces.OnActionClickListener

/**
 * A home page: search, categories, promotions, venues near the country's centre, the best rated
 * venues and services, and the rewards strip. Its views come from HomepageFragment_ViewBinding.
 */
class HomepageFragment : Fragment() {

    /**
     * These lateinit views are assigned by ButterKnife.bind in onCreateView, so none may be read
     * before that call.
     */
    lateinit var scrollView: NestedScrollView
    lateinit var searchLayout: RelativeLayout
    lateinit var categoriesGrid: GridView
    lateinit var categoriesProgressBar: View
    lateinit var promotionsView: RecyclerView
    lateinit var promotionsPlaceholder: View
    lateinit var promotionsProgressBar: View
    lateinit var seeMorePromotionsButton: View
    lateinit var nearVenuesView: RecyclerView
    lateinit var nearVenuesPlaceholder: View
    lateinit var nearVenuesProgressBar: View
    lateinit var recommendedVenuesView: RecyclerView
    lateinit var recommendedVenuesPlaceholder: View
    lateinit var recommendedVenuesProgressBar: View
    lateinit var recommendedServicesProgressBar: View
    lateinit var serviceRecommendationPlaceholder: View
    lateinit var recommendedServiceListview: RecyclerView
    lateinit var referralButton: View
    lateinit var referralLabel: View
    lateinit var referralCard: View
    lateinit var referralCodeTextView: TextView
    lateinit var referralHowItWorksButton: View
    lateinit var rewardsList: RewardsList

    private lateinit var unbinder: Unbinder

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_homepage, container, false)
        unbinder = ButterKnife.bind(this, view)
        // The app has no referral programme data, so its card stays hidden.
        referralCard.visibility = View.GONE
        // If the host context does not implement OnActionClickListener, the rewards list is given
        // null.
        rewardsList.onActionClickListener = context as? OnActionClickListener
        searchLayout.setOnClickListener { navigateToSearchActivity() }
        seeMorePromotionsButton.setOnClickListener { startActivity(PromotionsListActivity.getCallingIntent(requireContext())) }
        // Each load updates only its own views, so their answers can come back in any order.
        loadCategories()
        loadPromotions()
        loadVenues()
        loadServices()
        return view
    }

    override fun onDestroyView() {
        rewardsList.disconnect()
        unbinder.unbind()
        super.onDestroyView()
    }

    /**
     * Opens venue search with empty texts, empty lists and no category. The category grid makes
     * the same call but passes the tapped category as the last argument.
     */
    fun navigateToSearchActivity() {
        startActivity(SpecificSearchActivity.getCallingIntent(requireContext(), "venue", "", "", listOf(), listOf(), null))
    }

    private fun loadCategories() {
        CategoryRepositoryImpl().getCategories(requireContext(), object : DataRetrievedListener<List<Category>> {
            override fun onDataRetrieved(data: List<Category>) {
                // The reply may come after onDestroyView. With no view the bound fields are not
                // usable, so nothing is touched.
                if (view == null) return
                categoriesProgressBar.visibility = View.GONE
                // Grid rows show the category names in the order received. A tap takes the same
                // index from data, which keeps the label and the category it opens aligned.
                categoriesGrid.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, data.map { it.name })
                categoriesGrid.setOnItemClickListener { _, _, position, _ ->
                    startActivity(SpecificSearchActivity.getCallingIntent(requireContext(), "venue", "", "", listOf(), listOf(), data[position]))
                }
            }

            // On failure the grid keeps no adapter; only the progress bar is hidden.
            override fun onFail(restError: RestError?) {
                categoriesProgressBar.visibility = View.GONE
            }
        })
    }

    private fun loadPromotions() {
        // Only one page of discount types is requested; the see-more button opens the full
        // promotions list.
        PromotionsRepositoryImpl().discountTypes(requireContext(), DiscountTypeRequest(10, 0), object : PromotionsRepository.DiscountTypesPageRetrievedListener {
            override fun onSuccess(discountTypes: Page<DiscountType>) {
                if (view == null) return
                promotionsProgressBar.visibility = View.GONE
                // The placeholder replaces the list when the page is empty; the adapter is set
                // either way.
                show(promotionsView, promotionsPlaceholder, discountTypes.elements.isNotEmpty())
                promotionsView.adapter = PromotionsRecyclerAdapter(requireActivity(), discountTypes.elements.toMutableList(), R.layout.promotion_card, false)
            }

            override fun onFail(error: RestError) {
                promotionsProgressBar.visibility = View.GONE
                show(promotionsView, promotionsPlaceholder, false)
            }
        })
    }

    /**
     * Venues around the country's centre, and the best rated ones.
     */
    private fun loadVenues() {
        // "Near" means within NEAR degrees of the country's configured centre on both axes. A
        // centre of (10.00, -70.00) gives a box from (9.95, -70.05) to (10.05, -69.95).
        val country = CountryConfigurationFactory.get(Libcomun.getStoredCountryCode(requireContext()))
        val repository = VenuesRepositoryImpl()
        repository.fetchVenueListWithBoundaries(requireContext(), 0, country.lat - NEAR, country.lng - NEAR, country.lat + NEAR, country.lng + NEAR,
            venuesCallback(nearVenuesView, nearVenuesPlaceholder, nearVenuesProgressBar))
        // The two venue requests each get their own callback with their own list, placeholder and
        // loader, so one answering never changes the other's section.
        repository.fetchVenueTopPicks(requireContext(), venuesCallback(recommendedVenuesView, recommendedVenuesPlaceholder, recommendedVenuesProgressBar))
    }

    private fun venuesCallback(list: RecyclerView, placeholder: View, loader: View) = object : VenuesRepository.VenuesListCallback {
        override fun onError(error_message: String?, error_code: Int?) {
            loader.visibility = View.GONE
            show(list, placeholder, false)
        }

        // Stale replies are dropped as in the other loaders. Venues are mapped to venue items and
        // shown with the small venue layout.
        override fun onDataFetched(venues: List<Venue>) {
            if (view == null) return
            loader.visibility = View.GONE
            show(list, placeholder, venues.isNotEmpty())
            list.adapter = VenuesRecyclerAdapter(requireContext(), VenueItemMapper().venueToVenueItem(venues), R.layout.venue_item_small)
        }
    }

    private fun loadServices() {
        // The listener handles only results, so the services progress bar is hidden only when
        // results arrive.
        SearchRepositoryImpl().searchByMatchType(requireContext(), "service", "", "-rating", 0, 10, null, null, object : SearchRepository.SearchListener {
            override fun onSearchResults(searchObjects: List<SearchObject>) {
                if (view == null) return
                recommendedServicesProgressBar.visibility = View.GONE
                show(recommendedServiceListview, serviceRecommendationPlaceholder, searchObjects.isNotEmpty())
                recommendedServiceListview.adapter = SearchObjectsRecyclerAdapter(requireActivity(), searchObjects, R.layout.search_relevant_entry, false)
            }
        })
    }

    /**
     * Each call also sets a new horizontal layout manager, so every list shown through here
     * scrolls sideways. Exactly one of the list and its placeholder ends up visible.
     */
    private fun show(list: RecyclerView, placeholder: View, hasItems: Boolean) {
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        list.visibility = if (hasItems) View.VISIBLE else View.GONE
        placeholder.visibility = if (hasItems) View.GONE else View.VISIBLE
    }

    /**
     * NEAR is added and subtracted on both axes, so the search box is 0.1 degrees wide and 0.1
     * high.
     */
    companion object {
        /** Degrees around the centre that count as near. */
        private const val NEAR = 0.05
    }
}
