/*
 * Shows the confirmation screen after a product order, in one of two modes chosen by the intent
 * extras. In the full mode the order, venue and venue options arrive as serialized extras and are
 * rendered at once. In the id mode only an order id arrives, so the order is fetched first, then
 * its venue, and each section is filled as its callback returns. The fields productOrder, venue
 * and venueOptions are shared state that those callbacks set and the init methods read.
 * Recommended products and services take their venue id from productOrder, and services also need
 * venue and venueOptions, so these must be set before those sections load.
 */
package io.braneren.bepretty_clientes.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.squareup.picasso.Picasso

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.SharedConstants
import io.braneren.bepretty_clientes.application.DeliveryMethod
import io.braneren.bepretty_clientes.models.Product
import io.braneren.bepretty_clientes.models.ProductOrder
import io.braneren.bepretty_clientes.models.Service
import io.braneren.bepretty_clientes.models.ServiceItem
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.models.VenueOptions
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.ProductOrderRepository
import io.braneren.bepretty_clientes.repositories.VenuesRepository
import io.braneren.bepretty_clientes.repositories.impl.ProductOrderRepositoryImpl
import io.braneren.bepretty_clientes.repositories.impl.VenuesRepositoryImpl
import io.braneren.bepretty_clientes.services.mappers.VenueItemMapper
import io.braneren.bepretty_clientes.view.adapters.RecommendedProductsRecyclerAdapter
import io.braneren.bepretty_clientes.view.adapters.RecommendedServiceRecyclerAdapter
import io.braneren.bepretty_clientes.view.adapters.VenuesRecyclerAdapter
import io.braneren.bepretty_clientes.view.components.BePrettyLightTextView
import io.braneren.bepretty_clientes.view.components.BePrettySemiBoldTextView
import io.braneren.bepretty_clientes.view.components.BePrettyTextView
import io.braneren.bepretty_clientes.view.components.PricesLayoutView

class ProductOrderSuccessActivity : BaseActivity() {

    /**
     * Set from the extras in the full mode, or by initVenue's callback in the id mode; read by
     * initVenueAddress and when service items are built.
     */
    var venue: Venue? = null
    var venueOptions: VenueOptions? = null
    /**
     * Must be non-null before initOrderDetail, initRecommendedProducts or initRecommendedServices
     * runs, because each of them dereferences it with !!.
     */
    var productOrder: ProductOrder? = null
    /**
     * Both repositories return results through callback objects rather than return values, so
     * every section below fills its views inside a callback.
     */
    var productOrderRepository: ProductOrderRepository = ProductOrderRepositoryImpl()
    var venuesRepository: VenuesRepository = VenuesRepositoryImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, because every init step looks its views up with
        // findViewById.
        setContentView(R.layout.activity_product_order)

        init()
    }

    private fun init() {
        initToolbar()

        // The full mode also casts VENUE_OPTIONS to a non-null VenueOptions, so all three extras
        // must be present; the first getCallingIntent overload always puts all three.
        if (intent.extras.containsKey(ORDER) && intent.extras.containsKey(VENUE)) {
            productOrder = intent.extras.getSerializable(ORDER) as ProductOrder
            venue = intent.extras.getSerializable(VENUE) as Venue
            venueOptions = intent.extras.getSerializable(VENUE_OPTIONS) as VenueOptions
            initOrderDetail()
            initVenueAddress()
            initRecommendedProducts(venue!!.id)
            initRecommendedServices()
            initRecommendedVenues()
            // Returning here keeps the full mode from reaching the initRecommendedVenues call at
            // the end of init, which it has already made.
            return
        } else if (intent.extras.containsKey(ORDER_ID)) {
            // In the id mode the detail and address containers start hidden; initOrderDetail and
            // initVenueAddress set them VISIBLE again once data arrives.
            findViewById<View>(R.id.product_order_detail_container).visibility = View.GONE

            val venueAddressContainer = findViewById<RelativeLayout>(R.id.venue_address_container)
            venueAddressContainer?.visibility = View.GONE

            // The second getCallingIntent overload stores the id as an Int, so casting it back to
            // Int matches.
            val productOrderId = intent.extras.getSerializable(ORDER_ID) as Int
            productOrderRepository.getProductOrder(
                    this, productOrderId,
                    object : ProductOrderRepository.ProductOrderRetrievedListener {
                        override fun onSuccess(productOrder: ProductOrder) {
                            this@ProductOrderSuccessActivity.productOrder = productOrder
                            initOrderDetail()
                            // The venue request and the products request start together, and both
                            // use the venue id taken from the fetched order.
                            initVenue(productOrder.product.productVariant.venue.id)
                            initRecommendedProducts(productOrder.product.productVariant.venue.id)
                            // initRecommendedServices called after getting venueOptions object called by initVenue
                        }

                        override fun onFail(error: RestError) {
                            // On failure the order sections stay hidden and only the snackbar
                            // appears.
                            showError(error.message)
                        }
                    }
            )
        }

        // initace te probíhá i před otevřením kontejneru s informaci o objednávkě
        initRecommendedVenues()
    }

    /**
     * The default title is hidden in favour of the custom title view, and the home button is shown
     * as an up arrow, which onOptionsItemSelected routes to goToHomepage.
     */
    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_order_successful)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.title_activity_order_successful)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The request uses the venue id from productOrder, while the venueId parameter is only passed
     * on to ProductDetailActivity when an item is clicked.
     */
    private fun initRecommendedProducts(venueId: Int) {

        // The list is hidden and the spinner shown until one of the two callbacks swaps them.
        findViewById<RecyclerView>(R.id.productsList)?.visibility = View.GONE
        findViewById<ProgressBar>(R.id.recommendedProductsProgressBar)?.visibility = View.VISIBLE
        venuesRepository.fetchVenueProducts(this, productOrder!!.product.productVariant.venue.id, PageRequest(10, 0),
                object : VenuesRepository.ProductPageCallback {

                    // On error the list and the spinner are both hidden, so the section shows
                    // neither.
                    override fun onError(error_message: String?, error_code: Int?) {
                        findViewById<RecyclerView>(R.id.productsList)?.visibility = View.GONE
                        findViewById<ProgressBar>(R.id.recommendedProductsProgressBar)?.visibility = View.GONE
                        showError(error_message)
                    }

                    override fun onDataFetched(productPage: Page<Product>?) {
                        // The page is asserted non-null; only its elements are used.
                        val products = productPage!!.elements
                        val onClickItemListener = object : RecommendedProductsRecyclerAdapter.OnClickItemListener {
                            override fun onClick(product: Product) {
                                startActivity(ProductDetailActivity.getCallingIntent(this@ProductOrderSuccessActivity, product.id, venueId))
                            }
                        }
                        val adapter = RecommendedProductsRecyclerAdapter(products, onClickItemListener)
                        // The products are shown as a horizontal row of fixed-size items.
                        findViewById<RecyclerView>(R.id.productsList)?.let {
                            it.setHasFixedSize(true)
                            it.layoutManager = LinearLayoutManager(this@ProductOrderSuccessActivity, LinearLayoutManager.HORIZONTAL, false)
                            it.adapter = adapter
                        }
                        findViewById<RecyclerView>(R.id.productsList)?.visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.recommendedProductsProgressBar)?.visibility = View.GONE
                    }

                })
    }

    private fun initRecommendedVenues() {
        // The container is shown only when SharedConstants.hasTopVenuesSuggestions is true, but
        // the top picks are still fetched when it is false.
        findViewById<RelativeLayout>(R.id.recommendedVenuesListContainer)?.visibility =
                if (SharedConstants.hasTopVenuesSuggestions) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.recommendedVenuesList)?.visibility = View.GONE
        findViewById<ProgressBar>(R.id.recommendedVenuesProgressBar)?.visibility = View.VISIBLE
        venuesRepository.fetchVenueTopPicks(this, object : VenuesRepository.VenuesListCallback {
            // On error the list is hidden and the progress bar is set visible, then the message is
            // reported.
            override fun onError(error_message: String, error_code: Int?) {
                findViewById<RecyclerView>(R.id.recommendedVenuesList)?.visibility = View.GONE
                findViewById<ProgressBar>(R.id.recommendedVenuesProgressBar)?.visibility = View.VISIBLE
                showError(error_message)
            }

            override fun onDataFetched(venues: List<Venue>) {
                // Venues are mapped to list items and drawn with the small venue item layout.
                val venueItems = VenueItemMapper().venueToVenueItem(venues)
                val venuesAdapter = VenuesRecyclerAdapter(this@ProductOrderSuccessActivity, venueItems, R.layout.venue_item_small)
                findViewById<RecyclerView>(R.id.recommendedVenuesList)?.let {
                    it.setHasFixedSize(true)
                    it.layoutManager = LinearLayoutManager(this@ProductOrderSuccessActivity, LinearLayoutManager.HORIZONTAL, false)
                    // Auto-measure lets the horizontal list size itself from its items.
                    it.layoutManager.isAutoMeasureEnabled = true
                    it.adapter = venuesAdapter
                }
                findViewById<RecyclerView>(R.id.recommendedVenuesList)?.visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.recommendedVenuesProgressBar)?.visibility = View.GONE
            }
        })
    }

    /**
     * Used only in the id mode. Venue and options are stored before initRecommendedServices runs,
     * because service items are built from those fields.
     */
    private fun initVenue(venueId: Int) {
        venuesRepository.fetchVenueInfo(
                this, venueId,
                object : VenuesRepository.VenueCallback {
                    override fun onError(error_message: String?, error_code: Int?) {
                        // showError ignores null, so mapping a null message to an empty string
                        // still shows a snackbar.
                        showError(error_message ?: "")
                    }

                    override fun onDataFetched(venue: Venue?, venueOptions: VenueOptions?) {
                        this@ProductOrderSuccessActivity.venue = venue
                        this@ProductOrderSuccessActivity.venueOptions = venueOptions
                        initRecommendedServices()
                        initVenueAddress()
                    }

                })
    }

    /**
     * The services request takes its venue id from productOrder, like the products request.
     */
    private fun initRecommendedServices() {

        findViewById<RecyclerView>(R.id.recommendedServicesList)?.visibility = View.GONE
        findViewById<ProgressBar>(R.id.recommendedServicesProgressBar)?.visibility = View.VISIBLE
        venuesRepository.fetchVenueServices(this, productOrder!!.product.productVariant.venue.id, PageRequest(10, 0),
                object : VenuesRepository.ServicePageCallback {

                    override fun onError(error_message: String, error_code: Int?) {
                        findViewById<RecyclerView>(R.id.recommendedServicesList)?.visibility = View.GONE
                        // On error the list is hidden and the progress bar is set visible before
                        // the message is reported.
                        findViewById<ProgressBar>(R.id.recommendedServicesProgressBar)?.visibility = View.VISIBLE
                        showError(error_message)
                    }

                    override fun onDataFetched(services: Page<Service>) {
                        // Each service is wrapped together with the venue and venueOptions held at
                        // the moment the callback runs, plus the service's own category.
                        val serviceItems = services.getElements().map { service -> ServiceItem(service, venue, venueOptions, service.category) }
                        val adapter = RecommendedServiceRecyclerAdapter(this@ProductOrderSuccessActivity, serviceItems, R.layout.recommended_service, false, false)
                        findViewById<RecyclerView>(R.id.recommendedServicesList)?.let {
                            it.setHasFixedSize(true)
                            it.layoutManager = LinearLayoutManager(this@ProductOrderSuccessActivity, LinearLayoutManager.HORIZONTAL, false)
                            it.layoutManager.isAutoMeasureEnabled = true
                            it.adapter = adapter
                        }
                        findViewById<RecyclerView>(R.id.recommendedServicesList)?.visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.recommendedServicesProgressBar)?.visibility = View.GONE
                    }

                })
    }

    /**
     * A null venue leaves both text views empty, but the container is still made visible.
     */
    private fun initVenueAddress() {
        findViewById<BePrettyTextView>(R.id.venue_name)?.text = this.venue?.name
        findViewById<BePrettyLightTextView>(R.id.venue_address)?.text = this.venue?.address
        findViewById<RelativeLayout>(R.id.venue_address_container)?.visibility = View.VISIBLE
    }

    /**
     * Draws the order summary from productOrder, then shows the container, undoing the GONE set in
     * the id mode.
     */
    private fun initOrderDetail() {
        productOrder!!.let {
            findViewById<BePrettySemiBoldTextView>(R.id.product_variant_name)?.text = it.product.productVariant.name

            // fall back to the product image when the variant has no image
            var imageUrl = imageUrlService.getImageUrl(it.product.productVariant.imageUrl)
            val productImageUrl = imageUrlService.getImageUrl(it.product.imageUrl)

            // For example, if the variant's image url is blank and the product has an image, the
            // product image is loaded instead.
            if (imageUrl.isNullOrBlank()) {
                imageUrl = productImageUrl
            }

            // Picasso is called only when the image view exists in the current layout.
            if (findViewById<ImageView>(R.id.product_image) !== null) {
                Picasso.with(this)
                        .load(imageUrl)
                        .into(findViewById<ImageView>(R.id.product_image))
            }

            // Only the order's price and discounted price are passed; the other price slots are
            // null.
            findViewById<PricesLayoutView>(R.id.prices_layout)?.setPrices(it.price, it.discountedPrice, null, null, null, true, false)

            // The quantity is formatted into the localized product_quantity string.
            findViewById<BePrettyLightTextView>(R.id.product_variant_quantity)?.text = String.format(getString(R.string.product_quantity), it.quantity)

            findViewById<BePrettyTextView>(R.id.delivery_address)?.text = getDeliveryModeString(it, it.delivery?.method)

            findViewById<View>(R.id.product_order_detail_container)?.visibility = View.VISIBLE
        }
    }

    /**
     * Compares the delivery method string with the enum's strings. DELIVER_AT_LOCATION returns the
     * shipping street address, PICK_UP_AT_VENUE returns the localized pick-up text, and anything
     * else, null included, returns null, which leaves the delivery text empty.
     */
    private fun getDeliveryModeString(productOrder: ProductOrder, deliveryMode: String?): String? {
        if (deliveryMode == DeliveryMethod.DELIVER_AT_LOCATION.deliveryMethodString) return productOrder.delivery.shippingAddress.streetAddress
        if (deliveryMode == DeliveryMethod.PICK_UP_AT_VENUE.deliveryMethodString) return getString(R.string.pick_up_at_venue)
        return null
    }

    /**
     * Shows a long snackbar on the root content view, and does nothing when the message or the
     * view is null.
     */
    fun showError(msg: String?) {
        val view = findViewById<View>(android.R.id.content)
        if (view != null && msg != null) {
            Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * Only the up button is handled; returning false for other items lets them go through default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                goToHomepage()
                return true
            }
        }
        return false
    }

    /**
     * Back is replaced, so it leads to the home page instead of the previous screen.
     */
    override fun onBackPressed() {
        goToHomepage()
    }

    private fun goToHomepage() {
        // Finishing first, then starting home with NEW_TASK and CLEAR_TASK, clears the task, so
        // back from the home page cannot return to this screen or the screens behind it.
        finish()
        val mainIntent = Intent().setClass(this, HomePageActivity::class.java)
        mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(mainIntent)
    }

    companion object {

        /**
         * Extra keys shared by init and both getCallingIntent overloads.
         */
        val VENUE = "VENUE"
        val ORDER = "ORDER"
        val ORDER_ID = "ORDER_ID"
        val VENUE_OPTIONS = "VENUE_OPTIONS"

        /**
         * Builds the intent that opens this screen for a given order and venue
         */
        fun getCallingIntent(ctx: Context, order: ProductOrder, venue: Venue, venueOptions: VenueOptions): Intent {
            // Builds the full-mode intent, which carries all three objects that init's first
            // branch reads.
            val callingIntent = Intent(ctx, ProductOrderSuccessActivity::class.java)
            callingIntent.putExtra(ORDER, order)
            callingIntent.putExtra(VENUE, venue)
            callingIntent.putExtra(VENUE_OPTIONS, venueOptions)
            return callingIntent
        }

        /**
         * JvmStatic lets Java callers use this overload as a static method. It builds the id-mode
         * intent, which carries only the order id.
         */
        @JvmStatic
        fun getCallingIntent(ctx: Context, orderId: Int): Intent {
            val callingIntent = Intent(ctx, ProductOrderSuccessActivity::class.java)
            callingIntent.putExtra(ORDER_ID, orderId)
            return callingIntent
        }
    }

}
