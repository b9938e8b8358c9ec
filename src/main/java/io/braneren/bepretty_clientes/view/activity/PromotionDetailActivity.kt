/*
 * Shows the venues and services offered under one discount type, grouped by category in a vertical
 * list. The discount type arrives either as a serialized extra or as a slug that the promotions
 * repository resolves. Once it is known, the adapter is built and two searches start, one for
 * venues and one for services. Each search callback appends to the shared searchObjects list and
 * sets its own flag. When both flags are set, the results are bucketed by category, sorted by
 * name, and added to the list the adapter already holds.
 */
package io.braneren.bepretty_clientes.view.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.Category
import io.braneren.bepretty_clientes.models.DiscountType
import io.braneren.bepretty_clientes.models.SearchObject
import io.braneren.bepretty_clientes.models.SearchObjectService
import io.braneren.bepretty_clientes.models.SearchObjectVenue
import io.braneren.bepretty_clientes.models.requestBuilders.MatchType
import io.braneren.bepretty_clientes.models.requestBuilders.SearchRequest
import io.braneren.bepretty_clientes.repositories.PromotionsRepository
import io.braneren.bepretty_clientes.repositories.SearchRepository
import io.braneren.bepretty_clientes.repositories.impl.PromotionsRepositoryImpl
import io.braneren.bepretty_clientes.repositories.impl.SearchRepositoryImpl
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.view.adapters.CategorySearchObjectsRecyclerAdapter

import kotlin.Pair

class PromotionDetailActivity : BaseActivity() {
    /**
     * Both repositories are created in init, before onCreate runs, so they can be used from the
     * first lifecycle callback.
     */
    var searchRepository: SearchRepository
    var promotionsRepository: PromotionsRepository

    @BindView(R.id.loader)
    lateinit var loader: View

    //RVs
    @BindView(R.id.vendorSearchObjectListRecyclerView)
    lateinit var categorySearchObjectListRecyclerView: RecyclerView

    //Adapters
    lateinit var categorySearchObjectsRecyclerAdapter: CategorySearchObjectsRecyclerAdapter

    /**
     * Returns the activity itself, so repository calls that need a Context get this screen.
     */
    val context: Context
        get() = this

    /**
     * Assigned in onCreate before any search starts; the searches pass its id as the discount
     * filter.
     */
    var discountType: DiscountType? = null
    /**
     * Set true only by the matching search callback and never reset, so handleSearchObjectsFetched
     * can tell when both searches have answered.
     */
    internal var hasServices: Boolean = false
    internal var hasVenues: Boolean = false

    //MODELS

    internal var searchObjects: MutableList<SearchObject> = mutableListOf()
    /**
     * The adapter receives this same list instance, so new groups must be added to it in place;
     * reassigning it would leave the adapter showing the old list.
     */
    var categorySearchObjects: MutableList<Pair<Category, MutableList<SearchObject>>> = mutableListOf()


    init {
        searchRepository = SearchRepositoryImpl()
        promotionsRepository = PromotionsRepositoryImpl()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion_detail)
        initializeToolbar()
        ButterKnife.bind(this)

        // The extras are required, and the !! throws if the activity is started without any. If
        // the bundle holds neither key, no search runs and the list stays empty.
        val bundle = intent.extras!!
        val discountType = bundle.getSerializable(DISCOUNT_TYPE) as? DiscountType
        val discountTypeSlug = bundle.getString(DISCOUNT_TYPE_SLUG)

        // The adapter must be set up before the searches start, because handleSearchObjectsFetched
        // uses the lateinit adapter and would throw if it were still uninitialized.
        if (discountType != null) {
            this.discountType = discountType
            initCategorySearchObjectList()
            loader.visibility = View.VISIBLE

            getPromotionVenues()
            getPromotionServices()
        } else if (discountTypeSlug != null) {

            // Runs the same setup-then-search sequence only after the slug resolves; on failure it
            // shows a toast and closes the screen.
            promotionsRepository.discountType(context, discountTypeSlug,
                    object : PromotionsRepository.DiscountTypeRetrievedListener {
                        override fun onSuccess(mDiscountType: DiscountType) {
                            this@PromotionDetailActivity.discountType = mDiscountType

                            initCategorySearchObjectList()
                            loader.visibility = View.VISIBLE

                            getPromotionVenues()
                            getPromotionServices()
                        }

                        override fun onError(error_message: String, error_code: Int?) {
                            Libcomun.toast(this@PromotionDetailActivity, getString(R.string.promotion_not_found))

                            finish()
                        }
                    })

        }

        // Keeps the soft keyboard hidden when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

    }

    fun getPromotionVenues() {
        // Uses an empty query with the venue match type and the discount id; the results arrive
        // asynchronously through the listener below.
        val request = SearchRequest("",
                30,
                0,
                MatchType.VENUE_MATCH_TYPE,
                discountTypeId = discountType?.id)

        searchRepository.search(this, request, object: SearchRepository.SearchListener{
            override fun onSearchResults(mSearchObjects: MutableList<SearchObject>) {
                // Appends rather than replaces, because the services search writes into the same
                // list, so the order in which the two callbacks arrive does not matter.
                searchObjects.addAll(mSearchObjects)
                hasVenues = true

                handleSearchObjectsFetched()
            }
        })
    }

    private fun getPromotionServices() {
        val request = SearchRequest("",
                30,
                0,
                MatchType.SERVICE_MATCH_TYPE,
                discountTypeId = discountType?.id)

        searchRepository.search(this, request, object: SearchRepository.SearchListener{
            override fun onSearchResults(mSearchObjects: MutableList<SearchObject>) {
                searchObjects.addAll(mSearchObjects)
                hasServices = true

                handleSearchObjectsFetched()
            }
        })
    }

    /**
     * Called after each search; it does work only on the second call. Example: venues return
     * first, so hasVenues is true and hasServices is false, and nothing happens; when services
     * return, both flags are true and the list is built and shown.
     */
    private fun handleSearchObjectsFetched() {
        if (hasVenues && hasServices) {
            loader.visibility = View.GONE

            // Must fill categorySearchObjects before notifyDataSetChanged so the adapter sees the
            // new groups.
            getCategorySearchObjects()

            categorySearchObjectsRecyclerAdapter.notifyDataSetChanged()
            categorySearchObjectListRecyclerView.smoothScrollToPosition(0)

            // Hides the list entirely when no group was built, for example when both searches
            // returned nothing.
            if (categorySearchObjects.isEmpty()) {
                categorySearchObjectListRecyclerView.visibility = View.GONE
            } else {
                categorySearchObjectListRecyclerView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Buckets each result under every category it lists, so an item with two categories appears in
     * both groups. Example: a service with categories A and B plus a venue with none gives
     * A:[service], B:[service], Sin categoria:[venue]. Grouping depends on how Category compares
     * as a map key.
     */
    private fun getCategorySearchObjects() {
        //Each searchObject can belong to several categories; those without one go to a fallback category

        val map = mutableMapOf<Category, MutableList<SearchObject>>()

        // A fresh fallback Category is created on each call; within the call, the same instance
        // serves as the map key, so every uncategorized item lands in one bucket.
        val noCategory = Category()
        noCategory.name = "Sin categoria"
        noCategory.id = -1

        for (searchObject in searchObjects) {
            when (searchObject) {
                is SearchObjectService -> {
                    if (searchObject.extraInfoService.categories == null ||  searchObject.extraInfoService.categories.size == 0) {
                        if (map[noCategory] == null) {
                            map[noCategory] = mutableListOf()
                        }
                        map[noCategory]?.add(searchObject)

                        // Skips the per-category loop, because an uncategorized item belongs only
                        // to the fallback group.
                        continue
                    }
                    for (category in searchObject.extraInfoService.categories) {
                        if (map[category] == null) {
                            map[category] = mutableListOf()
                        }
                        map[category]?.add(searchObject)
                    }
                }
                is SearchObjectVenue -> {
                    if (searchObject.extraInfoVenue.categories == null || searchObject.extraInfoVenue.categories.size == 0) {
                        if (map[noCategory] == null) {
                            map[noCategory] = mutableListOf()
                        }
                        map[noCategory]?.add(searchObject)

                        continue
                    }
                    for (category in searchObject.extraInfoVenue.categories) {
                        if (map[category] == null) {
                            map[category] = mutableListOf()
                        }
                        map[category]?.add(searchObject)
                    }
                }
            }
        }

        // Groups are ordered by category name. They are appended, not cleared first, so a second
        // call would duplicate groups; the flags never reset, so this runs once per search pair.
        categorySearchObjects.addAll(map.toList().sortedBy { it.first.name })
    }

    /**
     * The layout manager is always installed, but the adapter is created only when discountType is
     * set, because the adapter takes it as a non-null argument.
     */
    private fun initCategorySearchObjectList() {
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        this.categorySearchObjectListRecyclerView.layoutManager = linearLayoutManager

        if (discountType != null) {
            categorySearchObjectsRecyclerAdapter = CategorySearchObjectsRecyclerAdapter(
                    this,
                    discountType!!,
                    this.categorySearchObjects,
                    R.layout.category_search_object_list_view_holder,
                    true
            )

            this.categorySearchObjectListRecyclerView.adapter = categorySearchObjectsRecyclerAdapter
            // Turns off nested scrolling on the list.
            this.categorySearchObjectListRecyclerView.isNestedScrollingEnabled = false
            this.categorySearchObjectListRecyclerView.setHasFixedSize(false)
        }
    }

    //TOOLBAR
    private fun initializeToolbar() {
        // Sets the title through a custom TextView in the toolbar layout.
        val toolbar = findViewById<Toolbar>(R.id.toolbarPromotionDetail)
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)

        toolbarTitle.text = getString(R.string.title_activity_promotion_detail)

        setSupportActionBar(toolbar)
        // The built-in title is hidden so it does not duplicate the custom toolbar_title text.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The toolbar's up arrow goes through finishActivity, so it follows the same return-to-home
     * rule as leaving the task root.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finishActivity()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Finishes this screen, then starts the home screen in a cleared task, so no earlier screens
     * remain under it.
     */
    private fun goToMain() {
        this.finish()
        val intent = Intent().setClass(applicationContext, HomePageActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * At the root of its task, back sends the whole task to the background instead of destroying
     * this activity.
     */
    override fun onBackPressed() {
        if (isTaskRoot)
            moveTaskToBack(true)
        else
            super.onBackPressed()
    }


    fun showLoading() {
        loader.visibility = View.VISIBLE
    }

    /**
     * When isLastActivity() or isTaskRoot is true, goToMain replaces the task with the home
     * screen; otherwise the activity simply finishes and the previous screen shows.
     */
    fun finishActivity() {
        if (isLastActivity() || isTaskRoot) {
            goToMain()
        } else {
            finish()
        }
    }

    companion object {
        var editor: SharedPreferences.Editor? = null
        var settings: SharedPreferences? = null
        val PREFS_NAME = "braneren.bepretty_clientes.SharedPreferences"
        /**
         * Extra keys shared by getCallingIntent and onCreate; if both are present, onCreate uses
         * the serialized discount type and ignores the slug.
         */
        val DISCOUNT_TYPE = "discount_type"
        val DISCOUNT_TYPE_SLUG = "discount_type_slug"

        /**
         * Passes the whole DiscountType, so onCreate can start searching without a lookup.
         */
        fun getCallingIntent(context: Context, discountType: DiscountType): Intent {
            val intent = Intent(context, PromotionDetailActivity::class.java)
            intent.putExtra(DISCOUNT_TYPE, discountType)
            return intent
        }

        /**
         * Passes only the slug; onCreate must resolve it through the promotions repository before
         * any search starts.
         */
        fun getCallingIntent(context: Context, discountTypeSlug: String): Intent {
            val intent = Intent(context, PromotionDetailActivity::class.java)
            intent.putExtra(DISCOUNT_TYPE_SLUG, discountTypeSlug)
            return intent
        }
    }

}
