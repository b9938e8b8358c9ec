package io.braneren.bepretty_clientes.booking

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.Product
import io.braneren.bepretty_clientes.models.ProductOrder
import io.braneren.bepretty_clientes.models.ProductVariant
import io.braneren.bepretty_clientes.network.CustomCookieManager
import io.braneren.bepretty_clientes.view.activity.ProductOrderConfirmationActivity
import io.braneren.bepretty_clientes.view.activity.WebPayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Orders two bottles of the first venue's shampoo and pays on the WebPay page. */
class ProductOrderConfirmationTest : BookingScreenTest() {

    @Test
    fun orderIsCreatedDeliveredToANewAddressAndPaidOnWebPay() {
        val client = OkHttpClient().apply { cookieHandler = CustomCookieManager(ctx) }
        val reply = client.newCall(Request.Builder().url("$baseUrl/api/v1/products/1/?venue=1").build()).execute().body().string()
        val json = Gson().fromJson(reply, JsonObject::class.java)
        val product = Gson().fromJson(json, Product::class.java)
        val variant = Gson().fromJson(json["product_variant"], ProductVariant::class.java)
        val venue = serviceAndVenue(4).second
        val intent = ProductOrderConfirmationActivity.getIntent(ctx, venue, venue.options, product, variant, 2)
        val controller = Robolectric.buildActivity(ProductOrderConfirmationActivity::class.java, intent).setup()
        val activity = controller.get()
        val confirm = activity.findViewById<TextView>(R.id.confirm_button)

        // No phone yet: nothing is sent.
        confirm.performClick()
        assertTrue(activity.findViewById<View>(R.id.phone_error).isShown)
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.findViewById<EditText>(R.id.phone_input).setText("+56 9 1234 5678")
        activity.findViewById<TextView>(R.id.delivery_at_location_method).performClick()
        activity.findViewById<TextView>(R.id.new_address_button).performClick()
        activity.findViewById<EditText>(R.id.street_name_input).setText("Los Leones 123")
        activity.findViewById<TextView>(R.id.webpay_credit_card_method).performClick()
        confirm.performClick()

        val webPay = nextStarted(activity)!!
        assertEquals(WebPayActivity::class.java.name, webPay.component!!.className)
        server.completeWebPay(server.payments().last()["id"].asInt, true)
        shadowOf(activity).receiveResult(webPay, WebPayActivity.WEB_PAY_FINISHED, Intent().putExtra(WebPayActivity.PAYMENT_URL, "done"))

        val success = nextStarted(activity)!!
        assertEquals("ProductOrderSuccessActivity", success.component!!.className.substringAfterLast('.'))
        val order = success.getSerializableExtra("ORDER") as ProductOrder
        assertTrue(order.isPaid)
        assertEquals(2, order.quantity)
        assertEquals("Los Leones 123", order.delivery.shippingAddress.streetAddress)
        controller.pause().stop().destroy()
    }
}
