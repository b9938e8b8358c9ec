/*
 * Loads in two steps: first the product by slug or id, then, in fetchVenue, the venue named in the
 * intent. render fills the views only after both have returned. product, venue and venueOptions
 * are filled by those callbacks, and render, changeQuantity and onClickPurchase read them
 * afterwards. In the code shown here, changeQuantity is the only place that sets quantity; it
 * updates the number and the price view together.
 */
package io.braneren.bepretty_clientes.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.ButterKnife
import com.squareup.picasso.Picasso

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.Product
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.models.VenueOptions
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.ProductsRepository
import io.braneren.bepretty_clientes.repositories.VenuesRepository
import io.braneren.bepretty_clientes.repositories.impl.ProductsRepositoryImpl
import io.braneren.bepretty_clientes.repositories.impl.VenuesRepositoryImpl
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.view.components.PricesLayoutView
import io.braneren.bepretty_clientes.view.components.ProductHeaderView
import io.braneren.bepretty_clientes.view.components.VenueInfoView

/**
 * A product of a venue, opened by product id or by slug: its picture, the venue, the variant with
 * its stock, a quantity from 1 up to the stock and the prices for that quantity. Purchase goes on
 * to the order confirmation. If the product or the venue cannot be loaded, the error is shown and
 * the screen closes.
 */
class ProductDetailActivity : BaseActivity() {

    // Bound by ProductDetailActivity_ViewBinding.
    lateinit var productHeaderView: ProductHeaderView
    lateinit var venueInfoView: VenueInfoView
    lateinit var productVariantName: TextView
    lateinit var productVariantStockDescription: TextView
    lateinit var productVariantQuantity: TextView
    lateinit var minusButton: ImageView
    lateinit var plusButton: ImageView
    lateinit var productVariantContainer: RelativeLayout
    lateinit var pricesLayoutView: PricesLayoutView
    lateinit var purchaseLayout: LinearLayout
    lateinit var productInfoCard: View
    lateinit var loader: View
    lateinit var productContainer: View

    var productsRepository: ProductsRepository = ProductsRepositoryImpl()
    var venuesRepository: VenuesRepository = VenuesRepositoryImpl()

    /**
     * Set by the product callback before the venue is fetched; render, changeQuantity and
     * onClickPurchase read it with !!.
     */
    var product: Product? = null
    /**
     * Set together with venueOptions by fetchVenue's callback; either one may arrive null.
     */
    var venue: Venue? = null
    var venueOptions: VenueOptions? = null
    /**
     * Starts at 1, and render sets it back to 1 when the stock allows.
     */
    var quantity = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail)
        ButterKnife.bind(this)
        initToolbar()

        // The buttons ask for the next value and changeQuantity refuses anything out of range; at
        // 1, minus asks for 0 and nothing changes.
        minusButton.setOnClickListener { changeQuantity(quantity - 1) }
        plusButton.setOnClickListener { changeQuantity(quantity + 1) }

        // The loader stays up until render swaps it for the content.
        loader.visibility = View.VISIBLE
        productContainer.visibility = View.GONE

        // A missing venue id reads as 0; the same id goes to both the product request and the
        // venue request.
        val venueId = intent.getIntExtra(VENUE_ID, 0)
        val listener = object : ProductsRepository.ProductRetrievedListener {
            override fun onSuccess(product: Product) {
                this@ProductDetailActivity.product = product
                // The venue is fetched only once the product has arrived, so render has both.
                fetchVenue(venueId)
            }

            override fun onFail(error: RestError) {
                showErrorAndFinish(error.message)
            }
        }
        // A slug wins over a product id when both extras are present.
        val productSlug = intent.getStringExtra(PRODUCT_SLUG)
        if (productSlug != null) {
            productsRepository.getProductBySlug(this, productSlug, venueId, listener)
        } else {
            // Without a slug, a missing id reads as 0.
            productsRepository.getProduct(this, intent.getIntExtra(PRODUCT_ID, 0), venueId, listener)
        }
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_product_detail))
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.title_activity_product_detail)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun fetchVenue(venueId: Int) {
        venuesRepository.fetchVenueInfo(this, venueId, object : VenuesRepository.VenueCallback {
            override fun onError(error_message: String?, error_code: Int?) {
                showErrorAndFinish(error_message)
            }

            override fun onDataFetched(venue: Venue?, venueOptions: VenueOptions?) {
                this@ProductDetailActivity.venue = venue
                this@ProductDetailActivity.venueOptions = venueOptions
                // render runs even when venue or options come back null; the venue lines then
                // receive null.
                render()
            }
        })
    }

    private fun render() {
        val product = product!!
        val variant = product.productVariant

        productHeaderView.setProductVariantTitle(product.name)
        productHeaderView.setProductVariantDescription(product.description)
        // The variant's picture, or the product's when the variant has none.
        val imageUrl = imageUrlService.getImageUrl(variant.imageUrl) ?: imageUrlService.getImageUrl(product.imageUrl)
        // Picasso shows the placeholder until the image has loaded.
        Picasso.with(this).load(imageUrl).placeholder(R.drawable.item_placeholder).into(productHeaderView.productVariantImageView)

        venueInfoView.setVenueName(venue?.name)
        venueInfoView.setVenueAddress(venue?.address)

        productVariantName.text = variant.name
        productVariantStockDescription.text = variant.stockDescription()
        pricesLayoutView.setPrices(variant.price, variant.discountedPrice, null, null, null, true, false)
        // Sets quantity back to 1 and scales the fresh prices to it; with stock 0, 1 is above the
        // stock, so the call is refused and the prices stay as set.
        changeQuantity(1)
        // Purchasing needs stock and venue options: stock 0 or null options disable the layout and
        // dim it to 40% opacity.
        purchaseLayout.isEnabled = variant.stock > 0 && venueOptions != null
        purchaseLayout.alpha = if (purchaseLayout.isEnabled) 1f else 0.4f

        loader.visibility = View.GONE
        productContainer.visibility = View.VISIBLE
    }

    private fun changeQuantity(newQuantity: Int) {
        // The bounds are 1 and the variant's stock: with stock 3, plus stops at 3 and minus stops
        // at 1.
        if (newQuantity < 1 || newQuantity > product!!.productVariant.stock) return
        quantity = newQuantity
        productVariantQuantity.text = quantity.toString()
        pricesLayoutView.multipliesPriceTimes(quantity)
    }

    private fun showErrorAndFinish(message: String?) {
        // A null message falls back to the product-not-found text; the screen closes right after.
        Libcomun.toast(this, message ?: getString(R.string.product_not_found))
        finish()
    }

    fun onClickPurchase() {
        val product = product!!
        // Passes the quantity chosen here along with the loaded product, its variant, the venue
        // and the options.
        startActivity(ProductOrderConfirmationActivity.getIntent(this, venue!!, venueOptions!!, product, product.productVariant, quantity))
    }

    companion object {
        /**
         * Keys shared by the two getCallingIntent overloads and onCreate.
         */
        val PRODUCT_ID = "product_id"
        val PRODUCT_SLUG = "product_slug"
        val VENUE_ID = "venue_id"

        @JvmStatic
        fun getCallingIntent(ctx: Context, productId: Int, venueId: Int): Intent {
            return Intent(ctx, ProductDetailActivity::class.java)
                    .putExtra(PRODUCT_ID, productId)
                    .putExtra(VENUE_ID, venueId)
        }

        @JvmStatic
        fun getCallingIntent(ctx: Context, productSlug: String, venueId: Int): Intent {
            return Intent(ctx, ProductDetailActivity::class.java)
                    .putExtra(PRODUCT_SLUG, productSlug)
                    .putExtra(VENUE_ID, venueId)
        }
    }
}
