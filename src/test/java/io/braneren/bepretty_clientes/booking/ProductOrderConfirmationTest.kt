/*
 * Drives the product order confirmation screen under Robolectric, from the phone number through
 * delivery and payment choices to the success screen. Each test first calls open, which fetches
 * product 1 of venue 1 over HTTP, parses one JSON reply into both a Product and its
 * product_variant, and starts the activity for two units. The tests then click the screen's own
 * views and read what it started, either with nextStarted or with the shadow's started-activity
 * queue. They check backend effects through server's payments and orders. close tears the
 * controller down after every test, so no activity outlives the test that built it.
 */
package io.braneren.bepretty_clientes.booking

import android.content.Intent
import android.view.View
import android.view.ViewGroup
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Orders two bottles of the first venue's shampoo. */
class ProductOrderConfirmationTest : BookingScreenTest() {

    private lateinit var controller: ActivityController<ProductOrderConfirmationActivity>

    @After
    fun close() {
        // Setup left the activity resumed; pausing, stopping and destroying it in order ends its
        // lifecycle before the next test builds a new one.
        controller.pause().stop().destroy()
    }

    private fun open(): ProductOrderConfirmationActivity {
        // The cookie handler is set before the call, so the request goes through
        // CustomCookieManager built on ctx.
        val client = OkHttpClient().apply { cookieHandler = CustomCookieManager(ctx) }
        // execute is synchronous, so the reply is fully read on the test thread before the
        // activity exists, and a failing request throws here.
        val reply = client.newCall(Request.Builder().url("$baseUrl/api/v1/products/1/?venue=1").build()).execute().body().string()
        val json = Gson().fromJson(reply, JsonObject::class.java)
        val product = Gson().fromJson(json, Product::class.java)
        // The same parsed object is read twice: whole as Product, and its product_variant member
        // as ProductVariant, so both describe one product.
        val variant = Gson().fromJson(json["product_variant"], ProductVariant::class.java)
        // Only the venue half of the pair is used; its options are passed along separately to
        // getIntent.
        val venue = serviceAndVenue(4).second
        // The last argument is the quantity, 2, which the first test later finds on the finished
        // order.
        val intent = ProductOrderConfirmationActivity.getIntent(ctx, venue, venue.options, product, variant, 2)
        controller = Robolectric.buildActivity(ProductOrderConfirmationActivity::class.java, intent).setup()
        return controller.get()
    }

    @Test
    fun orderIsCreatedDeliveredToANewAddressAndPaidOnWebPay() {
        val activity = open()
        val confirm = activity.findViewById<TextView>(R.id.confirm_button)

        // No phone yet: nothing is sent.
        confirm.performClick()
        // isShown is true only if the error view and all its ancestors are visible, and the null
        // next activity proves the click started nothing.
        assertTrue(activity.findViewById<View>(R.id.phone_error).isShown)
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.findViewById<EditText>(R.id.phone_input).setText("+56 9 1234 5678")
        // The new-address button is pressed only after delivery at location is chosen, and the
        // street is typed before the card method and the second confirm.
        activity.findViewById<TextView>(R.id.delivery_at_location_method).performClick()
        activity.findViewById<TextView>(R.id.new_address_button).performClick()
        activity.findViewById<EditText>(R.id.street_name_input).setText("Los Leones 123")
        activity.findViewById<TextView>(R.id.webpay_credit_card_method).performClick()
        confirm.performClick()

        // The !! fails the test right away if confirming started no activity.
        val webPay = nextStarted(activity)!!
        assertEquals(WebPayActivity::class.java.name, webPay.component!!.className)
        // The latest payment is completed as successful before the result reaches the activity, so
        // the success screen is opened for a paid order.
        server.completeWebPay(server.payments().last()["id"].asInt, true)
        // receiveResult calls the activity's onActivityResult with WEB_PAY_FINISHED and a
        // PAYMENT_URL extra, as WebPayActivity does when the bank page returns.
        shadowOf(activity).receiveResult(webPay, WebPayActivity.WEB_PAY_FINISHED, Intent().putExtra(WebPayActivity.PAYMENT_URL, "done"))

        val success = nextStarted(activity)!!
        // Only the simple class name after the last dot is compared.
        assertEquals("ProductOrderSuccessActivity", success.component!!.className.substringAfterLast('.'))
        // Paid, quantity 2 and the typed street all read from the ORDER extra show that each
        // earlier choice reached the created order.
        val order = success.getSerializableExtra("ORDER") as ProductOrder
        assertTrue(order.isPaid)
        assertEquals(2, order.quantity)
        assertEquals("Los Leones 123", order.delivery.shippingAddress.streetAddress)
    }

    @Test
    fun anAddressTheBackendRefusesShowsItsErrorAndReleasesTheScreen() {
        val activity = open()
        activity.findViewById<EditText>(R.id.phone_input).setText("+56 9 1234 5678")
        activity.findViewById<TextView>(R.id.delivery_at_location_method).performClick()
        activity.findViewById<TextView>(R.id.new_address_button).performClick()
        activity.findViewById<TextView>(R.id.webpay_credit_card_method).performClick()
        activity.findViewById<TextView>(R.id.confirm_button).performClick()

        // Unlike the first test, no street is typed. settle polls until a snackbar text view
        // exists, because the refusal arrives asynchronously.
        settle { activity.findViewById<TextView>(android.support.design.R.id.snackbar_text) != null }
        assertEquals("Falta la dirección", activity.findViewById<TextView>(android.support.design.R.id.snackbar_text).text.toString())
        // The !! requires the payment dialog to have been created, and the assertion requires it
        // to be closed after the error.
        assertFalse(activity.paymentLoadingDialog!!.isShowing)
    }

    @Test
    fun pickUpGoesWithoutTheAddressChosenBeforeAndARetryAfterARefusedCardPaysTheSameOrder() {
        val activity = open()
        // Each card field is looked up inside payu_payment_form_layout rather than across the
        // whole activity.
        fun typeCard(number: String) = listOf(R.id.card_number_input to number, R.id.card_month_input to "12",
            R.id.card_year_input to "2035", R.id.card_cvv_input to "123").forEach { (field, text) ->
            activity.findViewById<View>(R.id.payu_payment_form_layout).findViewById<EditText>(field).setText(text)
        }
        activity.findViewById<EditText>(R.id.phone_input).setText("+56 9 1234 5678")
        activity.findViewById<TextView>(R.id.delivery_at_location_method).performClick()
        val saved = activity.findViewById<ViewGroup>(R.id.saved_addresses)
        // The saved addresses load asynchronously; the test waits for exactly one, picks it, and
        // then switches to pick-up.
        settle { saved.childCount == 1 }
        saved.getChildAt(0).performClick()
        activity.findViewById<TextView>(R.id.pick_up_at_venue_method).performClick()
        activity.findViewById<TextView>(R.id.payu_method).performClick()
        typeCard("4111111111111112")
        activity.findViewById<TextView>(R.id.confirm_button).performClick()
        // The expected text comes from string resources, so the comparison follows the current
        // locale.
        val message = activity.getString(R.string.pay_u_error_code_1)
        settle { activity.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString() == message }
        assertEquals(message, activity.findViewById<TextView>(android.support.design.R.id.snackbar_text).text.toString())
        // After a refused card, confirm must be enabled again so the user can retry.
        assertTrue(activity.findViewById<TextView>(R.id.confirm_button).isEnabled)
        // The order count is taken after the refused attempt, so an equal count at the end shows
        // the retry created no new order.
        val orders = server.orders().size

        // This number differs from the refused one only in its last digit, and this time the
        // payment is accepted.
        typeCard("4111111111111111")
        activity.findViewById<TextView>(R.id.confirm_button).performClick()
        val order = nextStarted(activity)!!.getSerializableExtra("ORDER") as ProductOrder
        assertTrue(order.isPaid)
        assertEquals("pick_up_at_venue", order.delivery.method)
        // The address chosen before switching to pick-up must not be sent with the order.
        assertNull(order.delivery.shippingAddress)
        assertEquals(orders, server.orders().size)
    }
}
