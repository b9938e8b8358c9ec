/*
 * Runs a filtered search screen. It reads a match type, a query, a sort order, neighborhood and
 * category filter lists and an optional selected category from its launch intent, then passes
 * searches to SpecificSearchFragment. Typing is debounced through a Handler, so a search starts
 * only after the text has stayed unchanged for DELAY milliseconds. A FilteredSearchDelegate holds
 * the sort order. The activity hands its filter lists and main category to the delegate through
 * the FilteredSearchContract getters, and each search asks the delegate for the current order.
 */
package io.braneren.bepretty_clientes.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.getCategoryIds
import io.braneren.bepretty_clientes.getNeighborhoodNames
import io.braneren.bepretty_clientes.models.Category
import io.braneren.bepretty_clientes.models.GenericListItem
import io.braneren.bepretty_clientes.view.activity.delegate.BaseDelegateActivity
import io.braneren.bepretty_clientes.view.activity.delegate.FilteredSearchDelegate
import io.braneren.bepretty_clientes.view.activity.delegate.contracts.FilteredSearchContract
import io.braneren.bepretty_clientes.view.fragments.SpecificSearchFragment

class SpecificSearchActivity : BaseDelegateActivity<FilteredSearchDelegate>(), FilteredSearchContract {

    companion object {
        val MATCH_TYPE = "MATCH_TYPE"
        val QUERY = "QUERY"
        val NEIGHBORHOOD_FILTERS = "NEIGHBORHOOD_FILTERS"
        val CATEGORY_FILTERS = "CATEGORY_FILTERS"
        val SELECTED_CATEGORY = "SELECTED_CATEGORY"
        val ORDER_BY = "ORDER_BY"
        /**
         * Debounce wait in milliseconds between the last text change and the search.
         */
        val DELAY = 1000L

        @JvmStatic
        fun getCallingIntent(
            ctx: Context,
            matchType: String,
            query: String,
            orderBy: String,
            neighborhoodFilters: List<GenericListItem>,
            categoryFilters: List<GenericListItem>,
            selectedCategory: Category?
        ): Intent {
            val intent = Intent(ctx, SpecificSearchActivity::class.java)
            intent.putExtra(MATCH_TYPE, matchType)
            intent.putExtra(QUERY, query)
            // The lists go in as arrays, and onCreate reads them back with getSerializable and a
            // cast.
            intent.putExtra(NEIGHBORHOOD_FILTERS, neighborhoodFilters.toTypedArray())
            intent.putExtra(CATEGORY_FILTERS, categoryFilters.toTypedArray())
            intent.putExtra(ORDER_BY, orderBy)
            // May be null. The safe cast in onCreate then yields null again.
            intent.putExtra(SELECTED_CATEGORY, selectedCategory)
            return intent
        }

    }

    private lateinit var categoryFilters: List<GenericListItem>
    private lateinit var neighborhoodFilters: List<GenericListItem>
    private var searchHandler: Handler? = null
    private var pendingSearch: Runnable? = null
    lateinit var specificSearchFragment: SpecificSearchFragment
    var selectedCategory: Category? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_specific_search)

        setSupportActionBar(findViewById(R.id.toolbar))

        val extras = intent.extras

        this.specificSearchFragment = supportFragmentManager.findFragmentById(R.id.fragment) as SpecificSearchFragment
        // Falls back to "venue" when the extra is missing or there are no extras at all.
        this.specificSearchFragment.matchType = extras?.getString(MATCH_TYPE) ?: "venue"

        val query = extras?.getString(QUERY) ?: ""
        // The safe casts turn a missing or mismatched extra into null, which becomes an empty list
        // below.
        val neighborhoodFilter = extras?.getSerializable(NEIGHBORHOOD_FILTERS) as? Array<GenericListItem>
        val categoryFilter = extras?.getSerializable(CATEGORY_FILTERS) as? Array<GenericListItem>
        // ORDER_RELEVANT covers both a missing key and a null extras bundle.
        val orderBy = extras?.getString(ORDER_BY, FilteredSearchDelegate.ORDER_RELEVANT) ?: FilteredSearchDelegate.ORDER_RELEVANT

        this.selectedCategory = extras?.getSerializable(SELECTED_CATEGORY) as? Category

        this.specificSearchFragment.setSelectedCategory(this.selectedCategory?.name)

        // The filter lists are set before delegate.onCreate, so a contract getter called by the
        // delegate finds its lateinit field initialized.
        this.categoryFilters = categoryFilter?.toMutableList() ?: mutableListOf()
        this.neighborhoodFilters = neighborhoodFilter?.toMutableList() ?: mutableListOf()


        delegate.onCreate(findViewById(android.R.id.content))
        delegate.setOrderBy(orderBy)
        // Must run after delegate.onCreate. The runnable it builds reads delegate.getOrder().
        initSearchInput(query)
        setFiltersBadge()
    }

    override fun search() {
        val searchBox = findViewById<Toolbar>(R.id.toolbar).findViewById<EditText>(R.id.search_box)
        setFiltersBadge()
        // Runs at once, unlike the debounced path, and refreshes the badge before searching.
        specificSearchFragment.search(this, searchBox.text.toString(), delegate.getOrder(), getCategoryFilterIds(), neighborhoodFilters.getNeighborhoodNames())
    }

    private fun getCategoryFilterIds(): List<Int> {
        // The selected category's id is appended to the filter ids. For example, filter ids [3, 5]
        // and selected category id 7 give [3, 5, 7].
        val ids = categoryFilters.getCategoryIds().toMutableList()
        selectedCategory?.let { ids.add(it.id) }
        return ids.toList()
    }

    private fun setFiltersBadge() {
        var filterCount = 0
        // The badge counts only the two filter lists and leaves out selectedCategory. For example,
        // 2 category ids and 1 neighborhood name show 3.
        filterCount = filterCount.plus(categoryFilters.getCategoryIds().size)
        filterCount = filterCount.plus(neighborhoodFilters.getNeighborhoodNames().size)

        specificSearchFragment.setFiltersBadge(filterCount)
    }

    private fun initSearchInput(initialQuery: String) {
        val searchBox = findViewById<Toolbar>(R.id.toolbar).findViewById<EditText>(R.id.search_box)
        searchHandler = Handler()
        // The runnable reads the search box text when it runs, not when it is posted, so it always
        // searches the latest text.
        pendingSearch = Runnable {
            specificSearchFragment.search(this, searchBox.text.toString(), delegate.getOrder(), getCategoryFilterIds(), neighborhoodFilters.getNeighborhoodNames())
        }
        searchBox.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Debounce: restart the delayed search on every keystroke
                searchHandler?.let {
                    // Each change cancels the pending search and reposts it. For example,
                    // keystrokes at 0, 400 and 900 ms cause one search at about 1900 ms.
                    it.removeCallbacks(pendingSearch)
                    it.postDelayed(pendingSearch, DELAY)
                }

            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        // Set after the listener is attached, so the initial query also triggers onTextChanged and
        // schedules the first search after DELAY.
        searchBox.setText(initialQuery)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_map_search, menu)
        // The !! calls rely on setSupportActionBar having run in onCreate.
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.map_icon -> {
                val intent = Intent(this, MapActivity::class.java)
                // Passes the selected category to MapActivity, which may be null.
                intent.putExtra("selected_category", selectedCategory)
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)

        }
    }

    override fun onDestroy() {
        // Cancels any queued search so it cannot run against the destroyed activity and its
        // fragment.
        searchHandler?.removeCallbacks(pendingSearch)
        delegate.onDestroy()
        super.onDestroy()
    }

    override fun getNeighborhoodFilters(): List<GenericListItem> {
        // Returns the list built in onCreate, not a copy.
        return this.neighborhoodFilters
    }

    override fun getCategoryFilters(): List<GenericListItem> {
        return this.categoryFilters
    }

    /**
     * The delegate receives this activity as its FilteredSearchContract.
     */
    override fun instantiateDelegate() = FilteredSearchDelegate(this)
    override fun getMainSelectedCategory(): Category? {
        return this.selectedCategory
    }

}
