/*
 * Runs the filter drawer and the sort choice of a filtered search screen, taking its filter lists,
 * main category and search action from the contract it is given. onCreate binds the views, stores
 * the root view and context, fills the neighborhood and category lists, wires the drawer and
 * selects the relevant order, in that order. Each filter list gets an editable adapter plus add
 * and remove listeners that all share the same list object. Closing the drawer asks the contract
 * to search, and getOrder reports the currently marked sort option.
 */
package io.braneren.bepretty_clientes.view.activity.delegate

import android.content.Context
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import butterknife.BindView

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.models.Category
import io.braneren.bepretty_clientes.models.CategoryFilterHeaderItem
import io.braneren.bepretty_clientes.models.CityFilterHeaderItem
import io.braneren.bepretty_clientes.models.GenericListItem
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.view.activity.delegate.contracts.FilteredSearchContract
import io.braneren.bepretty_clientes.view.adapters.EditableRecyclerAdapter
import io.braneren.bepretty_clientes.view.components.SelectionView
import io.braneren.bepretty_clientes.view.listeners.AddCategorySearchFilterListener
import io.braneren.bepretty_clientes.view.listeners.AddCitySearchFilterListener
import io.braneren.bepretty_clientes.view.listeners.RemoveCategorySearchFilterListener
import io.braneren.bepretty_clientes.view.listeners.RemoveCitySearchFilterListener
import io.braneren.bepretty_clientes.view.util.ViewUtils

class FilteredSearchDelegate(private val delegator: FilteredSearchContract) : ActivityDelegate(){

    @BindView(R.id.toggle_filters_button)
    lateinit var toggleFiltersButton: View

    @BindView(R.id.order_by_nearest)
    lateinit var orderNearest: SelectionView

    @BindView(R.id.order_by_rating)
    lateinit var orderRating: SelectionView

    @BindView(R.id.order_by_relevant)
    lateinit var orderRelevant: SelectionView

    companion object {
        /**
         * The three order keys are matched by equality in setOrderBy and returned by getOrder.
         */
        @JvmStatic
        val ORDER_RELEVANT = ""
        @JvmStatic
        val ORDER_RATING = "-rating"
        @JvmStatic
        val ORDER_NEAREST = "N"
    }

    @BindView(R.id.activity_filtered_search_drawer_layout)
    lateinit var drawerLayout: DrawerLayout

    @BindView(R.id.neighborhood_filters_view)
    lateinit var neighborhoodFiltersView:RecyclerView

    @BindView(R.id.category_filters_view)
    lateinit var categoryFiltersView:RecyclerView

    @BindView(R.id.close_drawer)
    lateinit var closeDrawerBtn: ImageView

    lateinit var context:Context

    lateinit var view:View

    /**
     * super.onCreate must run first so the bound views exist, and view must be set before the
     * setup calls because the remove listeners receive it.
     */
    override fun onCreate(v: View) {
        super.onCreate(v)

        view = v

        context = v.context

        setupNeighborhoodFilters(v.context, delegator.getNeighborhoodFilters())

        setupCategoryFilters(v.context, delegator.getCategoryFilters(), delegator.getMainSelectedCategory())

        setupDrawer()

        setOrderBy(ORDER_RELEVANT)
    }

    /**
     * Rebuilds the neighborhood list and its adapter from the contract's current filters, so it
     * needs onCreate to have set context and view.
     */
    fun refreshNeighborhoodFilters(){
        setupNeighborhoodFilters(context, delegator.getNeighborhoodFilters())
    }

    /**
     * Nearest is checked before rating, and relevant is reported when neither is marked; for
     * example, with only rating selected this returns the rating key.
     */
    fun getOrder():String{
        if (orderNearest.isSelected)
            return ORDER_NEAREST
        else if (orderRating.isSelected)
            return ORDER_RATING
        return ORDER_RELEVANT
    }

    /**
     * Clears all three options, then marks exactly one: any value other than the nearest or rating
     * key, such as an unknown string, marks relevant. The nearest option is hidden on every call.
     */
    fun setOrderBy(order:String){
        orderNearest.visibility = View.GONE

        orderNearest.unSelect()
        orderRating.unSelect()
        orderRelevant.unSelect()

        if (order == ORDER_NEAREST){
            orderNearest.markElemSelected()
        } else if (order == ORDER_RATING){
            orderRating.markElemSelected()
        } else {
            orderRelevant.markElemSelected()
        }
    }

    /**
     * Sets up a vertical list and adds a header item to an empty filter list, so the list is never
     * empty when it is handed on. The same list goes to both listeners and the adapter, and the
     * list returned is that same object.
     */
    private fun setupNeighborhoodFilters(ctx: android.content.Context, filters: MutableList<GenericListItem>): MutableList<GenericListItem> {
        val countryCode = Libcomun.getStoredCountryCode(ctx)

        neighborhoodFiltersView.layoutManager = LinearLayoutManager(ctx)
        neighborhoodFiltersView.setHasFixedSize(true)

        if (filters.isEmpty()){
            // The header label comes from the configuration for the stored country code.
            val neighborhoodName = ctx.getString(CountryConfigurationFactory.get(countryCode).neighborhoodNameResource)
            filters.add(CityFilterHeaderItem(label=neighborhoodName))
        }

        val addFilterOnClickListener = AddCitySearchFilterListener(ctx, filters, neighborhoodFiltersView)

        val removeFilterOnClickListener = RemoveCitySearchFilterListener(filters, view, neighborhoodFiltersView)

        neighborhoodFiltersView.adapter = EditableRecyclerAdapter(R.layout.editable_list_header,
                R.layout.editable_list_element, filters, addFilterOnClickListener, removeFilterOnClickListener)

        return filters
    }

    /**
     * Follows the same steps as the neighborhood list but uses a fixed treatments label; the main
     * selected category, which may be null, goes only to the add listener.
     */
    private fun setupCategoryFilters(ctx: android.content.Context, filters: MutableList<GenericListItem>,
                                     selectedCategory: Category?): MutableList<GenericListItem> {

        categoryFiltersView.layoutManager = LinearLayoutManager(ctx)
        categoryFiltersView.setHasFixedSize(true)

        if (filters.isEmpty()){
            filters.add(CategoryFilterHeaderItem(ctx.getString(R.string.select_treatments)))
        }

        val addFilterOnClickListener = AddCategorySearchFilterListener(ctx, filters, selectedCategory, categoryFiltersView)

        val removeFilterOnClickListener = RemoveCategorySearchFilterListener(filters, view, categoryFiltersView)

        categoryFiltersView.adapter = EditableRecyclerAdapter(R.layout.editable_list_header,
                R.layout.editable_list_element, filters, addFilterOnClickListener, removeFilterOnClickListener)

        return filters
    }

    private fun setupDrawer(){

        toggleFiltersButton.setOnClickListener {
            // Opens the right-hand drawer only when it is closed, hiding the soft keyboard first.
            if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)){
                ViewUtils.hideSoftKeyboard(view.context, view)
                drawerLayout.openDrawer(Gravity.RIGHT)
            }
        }

        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener{
            override fun onDrawerOpened(drawerView: View) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            // Closing the filter drawer re-runs the search with the chosen filters
            override fun onDrawerClosed(drawerView: View) {
                delegator.search()
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })

        // closeDrawers closes every drawer, and that close triggers the search in onDrawerClosed.
        closeDrawerBtn.setOnClickListener {
            drawerLayout.closeDrawers()
        }
    }
}
