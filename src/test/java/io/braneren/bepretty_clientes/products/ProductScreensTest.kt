/*
 * Tests ProductDetailActivity, PricesLayoutView and ProductOrderSuccessActivity against backend
 * data. They use the base test's ctx, waitUntil, texts, await and login helpers. The screens load
 * asynchronously, so each check first waits with waitUntil for the view it needs. The detail
 * screen is opened by slug or id, limits the quantity to the stock and starts the confirmation
 * screen. The success screen is opened either by order id, when it fetches the order and venue
 * itself, or with an order already created through ProductOrderRepositoryImpl.
 */
package io.braneren.bepretty_clientes.products

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.Price
import io.braneren.bepretty_clientes.models.ProductOrder
import io.braneren.bepretty_clientes.models.ProductVariant
import io.braneren.bepretty_clientes.models.ShippingAddress
import io.braneren.bepretty_clientes.models.requestBuilders.ProductOrderRequest
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.ProductOrderRepository
import io.braneren.bepretty_clientes.repositories.impl.ProductOrderRepositoryImpl
import io.braneren.bepretty_clientes.view.activity.ProductDetailActivity
import io.braneren.bepretty_clientes.view.activity.ProductOrderConfirmationActivity
import io.braneren.bepretty_clientes.view.activity.ProductOrderSuccessActivity
import io.braneren.bepretty_clientes.view.components.PricesLayoutView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ProductScreensTest : ScreenTest() {

    /**
     * Opens the detail screen by slug; the unknown-product check uses the overload that takes an
     * id instead.
     */
    private fun detail(slug: String, venueId: Int) =
        Robolectric.buildActivity(ProductDetailActivity::class.java, ProductDetailActivity.getCallingIntent(ctx, slug, venueId)).setup().get()

    @Test
    fun productOpenedBySlugShowsItsVariantAndBuysTheChosenQuantity() {
        val screen = detail("shampoo-reparador-500", 1)
        waitUntil("product shown") { screen.productContainer.visibility == View.VISIBLE }
        // The loader is hidden once the product container is shown.
        assertEquals(View.GONE, screen.loader.visibility)
        assertEquals("500 ml", screen.productVariantName.text.toString())
        assertEquals("Cantidad disponible: 5", screen.productVariantStockDescription.text.toString())
        assertTrue(texts(screen.productHeaderView).contains("Shampoo Reparador"))

        // The quantity stays between 1 and the stock.
        repeat(6) { screen.plusButton.performClick() }
        // Starting from 1, six plus clicks stop at the stock of 5.
        assertEquals("5", screen.productVariantQuantity.text.toString())
        repeat(6) { screen.minusButton.performClick() }
        // Six minus clicks stop at 1, and the single plus click below leaves 2 for the purchase.
        assertEquals("1", screen.productVariantQuantity.text.toString())
        screen.plusButton.performClick()

        screen.purchaseLayout.performClick()
        val order = shadowOf(screen).nextStartedActivity
        assertEquals(ProductOrderConfirmationActivity::class.java.name, order.component!!.className)
        // The quantity extra is read under its key exactly as written; 2 comes from the last plus
        // click.
        assertEquals(2, order.getIntExtra("product_variant_quantifty", 0))
    }

    @Test
    fun pricesShownAgainWithoutADiscountDropTheOldOne() {
        fun price(amount: String) = Price().apply { setAmount(amount) }
        val prices = PricesLayoutView(ctx)
        prices.setPrices(price("100"), price("80"), null, null, null, true, false)
        // A second call without a discount must undo what the first call showed. After doubling,
        // both the discount and the final price stay hidden and no final amount remains.
        prices.setPrices(price("100"), null, null, null, null, false, false)
        prices.multipliesPriceTimes(2)
        assertEquals(View.GONE, prices.findViewById<View>(R.id.discountPriceLayout).visibility)
        assertEquals(View.GONE, prices.findViewById<View>(R.id.finalPriceLayout).visibility)
        assertNull(prices.finalPriceAmount)
    }

    @Test
    fun aVariantOutOfStockCannotBeBoughtAndAnUnknownProductCloses() {
        val outOfStock = detail("esmalte-nude", 1)
        waitUntil("product shown") { outOfStock.productContainer.visibility == View.VISIBLE }
        assertEquals("Temporalmente indisponible", outOfStock.productVariantStockDescription.text.toString())
        // An out-of-stock variant shows the unavailable text and disables the purchase layout.
        assertFalse(outOfStock.purchaseLayout.isEnabled)

        val unknown = Robolectric.buildActivity(ProductDetailActivity::class.java, ProductDetailActivity.getCallingIntent(ctx, 99, 1)).setup().get()
        // Unknown product id 99 makes the screen finish and show a toast.
        waitUntil("screen closed") { unknown.isFinishing }
        assertNotNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun receiptOpenedByIdFetchesTheOrderAndItsVenue() {
        loginAsAna()
        // The receipt is opened with only order id 1, so it must fetch the order and its venue.
        val receipt = Robolectric.buildActivity(ProductOrderSuccessActivity::class.java, ProductOrderSuccessActivity.getCallingIntent(ctx, 1)).setup().get()
        val venueName = receipt.findViewById<TextView>(R.id.venue_name)
        // Waits for both the venue name and the recommended services adapter, because they arrive
        // separately.
        waitUntil("order and venue shown") { venueName.text.isNotEmpty() && receipt.findViewById<RecyclerView>(R.id.recommendedServicesList).adapter != null }

        assertEquals("100 ml", receipt.findViewById<TextView>(R.id.product_variant_name).text.toString())
        assertEquals("Cantidad: 1", receipt.findViewById<TextView>(R.id.product_variant_quantity).text.toString())
        // A pick-up order shows the pick-up text in place of an address.
        assertEquals(ctx.getString(R.string.pick_up_at_venue), receipt.findViewById<TextView>(R.id.delivery_address).text.toString())
        assertEquals("Spa Vitacura Zen", venueName.text.toString())
        assertEquals(View.VISIBLE, receipt.findViewById<View>(R.id.product_order_detail_container).visibility)
        assertEquals(4, receipt.findViewById<RecyclerView>(R.id.recommendedServicesList).adapter!!.itemCount)
        // The venue's products load after the rest, so they get their own wait.
        waitUntil("products of the venue") { receipt.findViewById<RecyclerView>(R.id.productsList).adapter?.itemCount == 2 }
    }

    @Test
    fun receiptWithTheOrderShowsItsAddressAndOpensARecommendedProduct() {
        loginAsAna()
        // A variant with only an id is enough to build the request.
        val variant = Gson().fromJson("""{"id": 1}""", ProductVariant::class.java)
        val request = ProductOrderRequest.ProductOrderRequestBuilder().createProductOrderRequest(variant, 2, 1, "ana@example.cl", null)
        // Delivery is set after the builder runs, with an address that is known only by its id.
        request.delivery = ProductOrderRequest.SimpleDelivery("deliver_at_location", ShippingAddress(id = 1, streetAddress = ""))
        val order = await<ProductOrder> { reply ->
            ProductOrderRepositoryImpl().createProductOrder(ctx, request, object : ProductOrderRepository.ProductOrderRetrievedListener {
                override fun onSuccess(productOrder: ProductOrder) = reply(productOrder)
                // A repository failure fails the test with the error's message instead of leaving
                // await waiting.
                override fun onFail(error: RestError) = fail(error.message)
            })
        }
        // The venue comes from the created order's product variant.
        val venue = order.product.productVariant.venue
        val receipt = Robolectric.buildActivity(ProductOrderSuccessActivity::class.java,
            ProductOrderSuccessActivity.getCallingIntent(ctx, order, venue, venue.options)).setup().get()

        // The address is shown as street, unit and neighborhood joined with commas.
        assertEquals("Los Leones 1200, depto 504, Providencia", receipt.findViewById<TextView>(R.id.delivery_address).text.toString())
        assertEquals("Salón Bella Providencia", receipt.findViewById<TextView>(R.id.venue_name).text.toString())
        val products = receipt.findViewById<RecyclerView>(R.id.productsList)
        // The test waits until position 1 is bound before clicking it.
        waitUntil("products of the venue") { products.findViewHolderForAdapterPosition(1) != null }
        products.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = shadowOf(receipt).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(2, detail.getIntExtra(ProductDetailActivity.PRODUCT_ID, 0))
        // The opened detail receives the clicked product's id and the venue's id.
        assertEquals(1, detail.getIntExtra(ProductDetailActivity.VENUE_ID, 0))
    }
}
