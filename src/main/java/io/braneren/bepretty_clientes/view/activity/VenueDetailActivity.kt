/*
 * Loads a venue by the id in its intent and, once the venue arrives, fills the header and a tabbed
 * pager. Until then the title comes from an optional name extra and an optional distance label is
 * shown. showVenue stores the venue in a lateinit field that the share listener and the pager
 * adapter both read, so neither may run before the data arrives. The share listener is handed to
 * contact pages and is also reached through the options menu. OffersFragment fetches services and
 * products in two separate requests and merges them into one list of title and item rows, rebuilt
 * after each reply.
 */
package io.braneren.bepretty_clientes.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.models.Category
import io.braneren.bepretty_clientes.models.Product
import io.braneren.bepretty_clientes.models.ProductVariant
import io.braneren.bepretty_clientes.models.Service
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.models.VenueOptions
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.repositories.VenuesRepository
import io.braneren.bepretty_clientes.repositories.impl.VenuesRepositoryImpl
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.view.components.VenueInfoView
import io.braneren.bepretty_clientes.view.fragments.VenueCommentsFragment
import io.braneren.bepretty_clientes.view.fragments.VenueContactsFragment

/**
 * A venue: its name and address, and tabs with its services and products, its comments and its
 * contact details.
 */
class VenueDetailActivity : BaseActivity() {

    companion object {
        const val VENUE_ID = "venue_id"
        const val VENUE_NAME = "venue_name"
        const val SELECTED_CATEGORY = "selected_category"
        const val DISTANCE = "distance"
        const val COUPON_CODE = "coupon_code"

        /**
         * Sets only VENUE_ID and COUPON_CODE. The name, distance and category extras are read only
         * when a caller adds them, and each read falls back when they are absent.
         */
        @JvmStatic
        fun getCallingIntent(context: Context, venueId: Int, couponCode: String): Intent =
            Intent(context, VenueDetailActivity::class.java)
                .putExtra(VENUE_ID, venueId)
                .putExtra(COUPON_CODE, couponCode)
    }

    /**
     * This is a public var, so the repository set before onCreate is the one used for the fetch.
     */
    var venuesRepository: VenuesRepository = VenuesRepositoryImpl()

    /**
     * Assigned in showVenue. shareListener and the pager pages read it, and a lateinit read before
     * assignment throws.
     */
    private lateinit var venue: Venue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_venue_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Shows the passed-in name, or an empty title, while loading; showVenue later replaces it
        // with the fetched name.
        title = intent.getStringExtra(VENUE_NAME) ?: ""

        // The distance label keeps its layout state unless a non-empty distance string was passed.
        val distance = intent.getStringExtra(DISTANCE)
        if (!distance.isNullOrEmpty()) {
            findViewById<TextView>(R.id.venue_distance).apply {
                text = distance
                visibility = View.VISIBLE
            }
        }

        // A missing VENUE_ID becomes -1 and is passed to the repository as is.
        venuesRepository.fetchVenueInfo(this, intent.getIntExtra(VENUE_ID, -1), object : VenuesRepository.VenueCallback {
            override fun onError(error_message: String?, error_code: Int?) {
                // On error the loader goes away but no pager adapter is ever set, so no tabs
                // appear. A null message gives an empty Snackbar.
                findViewById<View>(R.id.venue_loader).visibility = View.GONE
                Snackbar.make(findViewById(R.id.venue_pager), error_message ?: "", Snackbar.LENGTH_LONG).show()
            }

            override fun onDataFetched(venue: Venue, venueOptions: VenueOptions?) {
                // A reply that lands after the activity is destroyed is dropped rather than
                // touching its views.
                if (!isDestroyed) showVenue(venue)
            }
        })
    }

    private fun showVenue(venue: Venue) {
        this.venue = venue
        title = venue.name
        findViewById<View>(R.id.venue_loader).visibility = View.GONE
        findViewById<VenueInfoView>(R.id.venue_info_layout).apply {
            setVenueName(venue.name)
            setVenueAddress(venue.address)
        }
        Analytics.getInstance().trackDidEnterVenueDetailScreen(venue.id, venue.name)

        // The adapter is attached only here, after venue is assigned, because every page it builds
        // takes venue.
        val pager = findViewById<ViewPager>(R.id.venue_pager)
        pager.adapter = VenuePagerAdapter()
        findViewById<TabLayout>(R.id.venue_tabs).setupWithViewPager(pager)
    }

    private val shareListener = MenuItem.OnMenuItemClickListener {
        val domain = CountryConfigurationFactory.get(Libcomun.getStoredCountryCode(this)).domains[0]
        val text = getString(R.string.share_venue_text, venue.name, "https://$domain/centros/${venue.id}")
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text),
            getString(R.string.share_venue)))
        // Returning true marks the click as handled, so onOptionsItemSelected stops there.
        true
    }

    /** Share also from a contact tab that the system recreated, which has lost its listener. */
    override fun onOptionsItemSelected(item: MenuItem) =
        item.itemId == R.id.action_share && shareListener.onMenuItemClick(item) || super.onOptionsItemSelected(item)

    /**
     * The tab count and titles follow the venue_tabs string array. FragmentPagerAdapter calls
     * getItem only when the fragment manager holds no fragment for that position yet.
     */
    private inner class VenuePagerAdapter : FragmentPagerAdapter(supportFragmentManager) {
        private val titles = resources.getStringArray(R.array.venue_tabs)

        override fun getCount(): Int = titles.size

        override fun getPageTitle(position: Int): CharSequence = titles[position]

        // Position 0 is offers, 1 is comments, and every later position is a contacts page given
        // its own position and title. For example, four titles make positions 2 and 3 both
        // contacts pages.
        override fun getItem(position: Int): Fragment = when (position) {
            0 -> OffersFragment.newInstance(venue, intent.getStringExtra(COUPON_CODE) ?: "")
            1 -> VenueCommentsFragment.newInstance(venue)
            else -> VenueContactsFragment.newInstance(position, titles[position], venue,
                intent.getSerializableExtra(SELECTED_CATEGORY) as Category?, shareListener)
        }
    }

    /**
     * The services tab: the venue's services, each opening its booking, then its products, each
     * opening its detail.
     */
    class OffersFragment : Fragment() {

        companion object {
            /**
             * Venue and coupon go into arguments, so a fragment that the system recreates can
             * rebuild itself from them.
             */
            fun newInstance(venue: Venue, couponCode: String) = OffersFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("venue", venue)
                    putString(COUPON_CODE, couponCode)
                }
            }
        }

        /**
         * This is a public var, read when the view is created, so a different repository must be
         * set before then.
         */
        var venuesRepository: VenuesRepository = VenuesRepositoryImpl()

        private lateinit var venue: Venue
        private var services = listOf<Service>()
        private var products = listOf<Product>()
        /**
         * The merged rows the adapter shows: a String is a section title, anything else is a
         * Service or a Product.
         */
        private var rows = listOf<Any>()
        /**
         * Non-null only between onCreateView and onDestroyView; late replies find null and skip
         * drawing.
         */
        private var list: RecyclerView? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The !! relies on arguments being present; newInstance always sets them.
            venue = arguments!!.getSerializable("venue") as Venue
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = inflater.inflate(R.layout.fragment_venue_offers, container, false)
            list = view.findViewById<RecyclerView>(R.id.offers_list).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = OffersAdapter()
            }
            // The same request object is used for both the services and the products fetch.
            val all = PageRequest(0, 0)
            // The two requests are independent. Each reply replaces its own list and rebuilds
            // rows, so the list may first show only services or only products.
            venuesRepository.fetchVenueServices(context!!, venue.id, all, object : VenuesRepository.ServicePageCallback {
                // An error only shows a Snackbar; the other list still appears if its request
                // succeeds.
                override fun onError(error_message: String?, error_code: Int?) = showError(error_message)

                override fun onDataFetched(page: Page<Service>) {
                    services = page.elements
                    showRows()
                }
            })
            venuesRepository.fetchVenueProducts(context!!, venue.id, all, object : VenuesRepository.ProductPageCallback {
                override fun onError(error_message: String?, error_code: Int?) = showError(error_message)

                override fun onDataFetched(page: Page<Product>) {
                    products = page.elements
                    showRows()
                }
            })
            return view
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Dropping the reference makes showRows and showError do nothing for replies that
            // arrive after the view is gone.
            list = null
        }

        /**
         * Tracks the services section each time this tab becomes visible. The null check keeps a
         * call made without arguments from throwing.
         */
        override fun setUserVisibleHint(isVisibleToUser: Boolean) {
            super.setUserVisibleHint(isVisibleToUser)
            if (isVisibleToUser && arguments != null) {
                val venue = arguments!!.getSerializable("venue") as Venue
                Analytics.getInstance().trackServiceSection(venue.id, venue.name)
            }
        }

        private fun showError(message: String?) {
            list?.let { Snackbar.make(it, message ?: "", Snackbar.LENGTH_LONG).show() }
        }

        /** The rows in order: a title and the services, then a title and the products, when any. */
        private fun showRows() {
            // With no view this returns early but keeps the lists; a later onCreateView starts
            // fresh requests anyway.
            val list = list ?: return
            val rows = mutableListOf<Any>()
            // For example, two services and no products give [services title, s1, s2], while one
            // of each gives [services title, s1, products title, p1].
            if (services.isNotEmpty()) rows += getString(R.string.venue_services_title)
            rows.addAll(services)
            if (products.isNotEmpty()) rows += getString(R.string.venue_products_title)
            rows.addAll(products)
            this.rows = rows
            // The whole list is redrawn because rows is replaced wholesale rather than edited.
            list.adapter?.notifyDataSetChanged()
        }

        private fun openService(service: Service) {
            Analytics.getInstance().trackServiceSelected(Libcomun.getStoredCountryCode(context), service.id, service.name)
            // Passes on the coupon, an empty day and fromLink false, so Back on the booking screen
            // does not start the home screen.
            startActivity(VenueServiceDetailActivity.getCallingIntent(context!!, service.id, venue.id,
                arguments!!.getString(COUPON_CODE, ""), "", false))
        }

        private inner class OffersAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            override fun getItemCount(): Int = rows.size

            /**
             * Type 0 marks a title row and 1 an item row; onCreateViewHolder picks the layout from
             * it.
             */
            override fun getItemViewType(position: Int): Int = if (rows[position] is String) 0 else 1

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val layout = if (viewType == 0) R.layout.venue_offers_title else R.layout.venue_offer_item
                // An anonymous holder is enough because onBindViewHolder looks up the child views
                // on every bind.
                return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val row = rows[position]
                val view = holder.itemView
                if (row is String) {
                    (view as TextView).text = row
                    // Title rows use the inflated view itself as a TextView and need nothing else.
                    return
                }
                // Prices are formatted with the locale configured for the stored country.
                val locale = CountryConfigurationFactory.get(Libcomun.getStoredCountryCode(view.context)).locale
                val name = view.findViewById<TextView>(R.id.offer_name)
                val detail = view.findViewById<TextView>(R.id.offer_detail)
                val price = view.findViewById<TextView>(R.id.offer_price)
                if (row is Service) {
                    name.text = row.name
                    detail.text = getString(R.string.service_duration, row.time_length)
                    // A service shows its discounted price when there is one, else its regular
                    // price; if both are null the price text is null.
                    price.text = (row.discountedPrice ?: row.price)?.getFormatted(locale)
                    view.setOnClickListener { openService(row) }
                } else if (row is Product) {
                    val variant: ProductVariant? = row.productVariant
                    name.text = row.name
                    detail.text = variant?.name
                    // A product without a variant shows no detail and no price, but still opens
                    // its detail on click.
                    price.text = variant?.let { (it.discountedPrice ?: it.price).getFormatted(locale) }
                    view.setOnClickListener { startActivity(ProductDetailActivity.getCallingIntent(view.context, row.id, venue.id)) }
                }
            }
        }
    }
}
