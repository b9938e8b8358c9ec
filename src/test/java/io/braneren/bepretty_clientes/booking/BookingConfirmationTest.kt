/*
 * Drives the booking confirmation screen under Robolectric from opening to payment, with one test
 * per path: local payment, a service with no allowed methods, recreation, PayU with a new, saved
 * or refused card, Braintree, a coupon, and WebPay. Each test calls open first, which builds and
 * sets up the activity and waits for its first validation. The choose, typeCard and confirm
 * helpers then act on views. assertBookedAndPaid checks the started success screen against the
 * booking and payment records the server kept.
 */
package io.braneren.bepretty_clientes.booking

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.flux.actions.debounceValidateBooking
import io.braneren.bepretty_clientes.flux.stores.BookingConfirmationStore
import io.braneren.bepretty_clientes.flux.stores.PaymentSelectionStore
import io.braneren.bepretty_clientes.models.Service
import io.braneren.bepretty_clientes.payments.PaymentMethod
import io.braneren.bepretty_clientes.payments.PaymentOption
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.view.activity.BookingConfirmationActivity
import io.braneren.bepretty_clientes.view.activity.BookingSuccessActivity
import io.braneren.bepretty_clientes.view.activity.WebPayActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.android.controller.ActivityController

/**
 * Confirms a service of the first venue (which takes every payment method) on the booking screen
 * and pays it by each method against the backend stand-in.
 */
class BookingConfirmationTest : BookingScreenTest() {

    /**
     * Only open sets this, and close runs after every test, so a test that never calls open would
     * fail on the uninitialized lateinit.
     */
    private lateinit var controller: ActivityController<BookingConfirmationActivity>
    /**
     * Read from the controller on each access, so after controller.recreate() it is the new
     * activity, not the destroyed one.
     */
    private val activity get() = controller.get()
    /**
     * Read on each access, so assertions see whatever state object the store holds at that moment.
     */
    private val store get() = BookingConfirmationStore.state

    @After
    fun close() {
        // Takes the activity through the rest of its lifecycle, so the next test starts with a new
        // one.
        controller.pause().stop().destroy()
    }

    /** Opens the screen as the service's schedule does, for the service at noon in some days. */
    private fun open(serviceId: Int, days: Int, coupon: String? = null, methods: List<String>? = null) {
        val (given, venue) = serviceAndVenue(serviceId)
        // With methods given, the service goes through a Gson JSON tree whose
        // allowed_payment_methods is replaced before it is parsed back. An empty list gives a
        // service that allows no method, which is what the warning test needs.
        val service = if (methods == null) given else
            Gson().fromJson(Gson().toJsonTree(given).asJsonObject.apply { add("allowed_payment_methods", Gson().toJsonTree(methods)) }, Service::class.java)
        // Each test passes a different days value, from 2 to 10, so no two of them ask for the
        // same booking day.
        val intent = Intent(ctx, BookingConfirmationActivity::class.java)
                .putExtra("service", service)
                .putExtra("service_price", service.price)
                .putExtra("venue", venue)
                .putExtra("venue_options", venue.options)
                .putExtra("booking_date", at(days, 12))
                .putExtra("coupon_code", coupon)
        // setup() takes the activity to resumed and visible, and the wait after it lets the first
        // validation come back before any test acts.
        controller = Robolectric.buildActivity(BookingConfirmationActivity::class.java, intent).setup()
        validated()
    }

    /** Waits out the debounced validation that a change of the request starts, and its reply. */
    private fun validated() = settle { debounceValidateBooking == null && !store.validating && store.validationData != null }

    /**
     * Picking a method changes the booking request, so this waits for the new validation before
     * the next step.
     */
    private fun choose(methodButton: Int) {
        activity.findViewById<TextView>(methodButton).performClick()
        validated()
    }

    /**
     * Fields are looked up inside the payu_payment_form_layout container, and the Braintree test
     * types its card into that same container.
     */
    private fun type(field: Int, text: String) =
            activity.findViewById<View>(R.id.payu_payment_form_layout).findViewById<EditText>(field).setText(text)

    /**
     * Only the number varies between tests; the month, year and security code stay fixed.
     */
    private fun typeCard(number: String) {
        type(R.id.card_number_input, number)
        type(R.id.card_month_input, "12")
        type(R.id.card_year_input, "2035")
        type(R.id.card_cvv_input, "123")
    }

    /**
     * This only clicks; callers wait for the outcome themselves, through nextStarted or settle.
     */
    private fun confirm() {
        activity.findViewById<TextView>(R.id.confirm_button).performClick()
    }

    /** The success screen opens as the only task and the stand-in holds the booking, paid or not. */
    private fun assertBookedAndPaid(method: String, paid: Boolean) {
        // nextStarted returns null if no start is recorded before settle gives up, and the !! then
        // fails the test.
        val success = nextStarted(activity)!!
        assertEquals(BookingSuccessActivity::class.java.name, success.component!!.className)
        // The flags must equal exactly these two, so the success screen starts on a cleared task
        // and no other flag is set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, success.flags)
        assertTrue(activity.isFinishing)
        // The newest booking record is taken as the one this confirmation made, and it must carry
        // the id the store got back.
        val booking = server.bookings().last()
        assertEquals(store.bookingData!!.id, booking["id"].asInt)
        assertEquals(paid, booking["is_paid"].asBoolean)
        // Finds the last payment record for this booking. With none, or none with a method, the
        // elvis gives local, so a local booking passes without any payment record.
        assertEquals(method, server.payments().lastOrNull { it["param_id"].asInt == booking["id"].asInt }?.get("method")?.asString ?: "local")
    }

    @Test
    fun localPaymentBooksWithoutPaying() {
        open(4, 2)
        choose(R.id.local_method)
        confirm()
        // Expects is_paid false and no payment record, which the local fallback in
        // assertBookedAndPaid accepts.
        assertBookedAndPaid("local", false)
    }

    @Test
    fun aServiceThatTakesNoPaymentMethodOpensWithAWarning() {
        // An empty allowed list makes the screen show a dialog on open and leave no payment option
        // selected.
        open(4, 9, methods = emptyList())
        val warning = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(activity.getString(R.string.missing_payment_methods), warning.contentView!!.text.toString())
        assertNull(PaymentSelectionStore.state.paymentOption)
    }

    @Test
    fun theChosenPaymentOptionOutlivesARecreation() {
        open(4, 10)
        choose(R.id.local_method)
        // recreate() destroys and rebuilds the activity. The new one may start another validation,
        // so the wait runs again before the stores are read.
        controller.recreate()
        validated()
        // Both the selection store and the booking request keep the local choice across the
        // rebuild.
        assertEquals(PaymentOption.LOCAL_PAYMENT_OPTION, PaymentSelectionStore.state.paymentOption)
        assertEquals(PaymentMethod.LOCAL_PAYMENT_METHOD, store.bookingRequest!!.selectedPaymentMethod)
    }

    @Test
    fun payUTokenizesTheNewCardAndPays() {
        open(4, 3)
        choose(R.id.payu_method)
        typeCard("4111111111111111")
        confirm()
        // A new card ends in a paid booking whose payment record names payu.
        assertBookedAndPaid("payu", true)
    }

    @Test
    fun savedPayUCardPaysWithItsToken() {
        open(4, 4)
        choose(R.id.payu_method)
        // Waits for the saved PayU cards to load; the logged-in user has exactly one.
        settle { activity.findViewById<android.support.v7.widget.RecyclerView>(R.id.payu_credit_cards).adapter!!.itemCount == 1 }
        val cards = activity.findViewById<android.support.v7.widget.RecyclerView>(R.id.payu_credit_cards)
        // Measures and lays out the list by hand so its first card has a child view to click. A 0
        // measure spec is unspecified, and the layout gives the list a 400 by 400 box.
        cards.measure(0, 0); cards.layout(0, 0, 400, 400)
        cards.getChildAt(0).performClick()
        confirm()
        assertBookedAndPaid("payu", true)
    }

    /** Confirms with the card and waits for the error that stops the payment. */
    private fun failWith(number: String, error: Int) {
        typeCard(number)
        confirm()
        // Waits until payment stops and an error is set. settle returns anyway after its limit,
        // and the asserts below then fail.
        settle { !store.paying && store.errorMsg != null }
        assertEquals(activity.getString(error), store.errorMsg)
        // The same message must show in the snackbar.
        assertEquals(store.errorMsg, activity.findViewById<TextView>(android.support.design.R.id.snackbar_text).text.toString())
        // No next screen starts, and the confirm button is enabled again so the user can retry.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.findViewById<TextView>(R.id.confirm_button).isEnabled)
    }

    @Test
    fun rejectedAndRefusedCardsShowTheErrorAndARetryPaysTheSameBooking() {
        open(4, 5)
        choose(R.id.payu_method)
        failWith("4000000000000002", R.string.paymentError)
        // The booking was created before the payment was refused, and it stays unpaid.
        assertFalse(server.bookings().last()["is_paid"].asBoolean)
        // Counted so the retry can be shown to pay this booking instead of creating another one.
        val bookings = server.bookings().size

        // PayU's tokenization refuses a number that fails its check.
        failWith("4111111111111112", R.string.pay_u_error_code_1)
        typeCard("4111111111111111")
        confirm()
        assertBookedAndPaid("payu", true)
        // The count matches the one taken before the retries, so the working card paid the booking
        // the failures left unpaid.
        assertEquals(bookings, server.bookings().size)
    }

    @Test
    fun braintreeTokenizesTheCardIntoANonce() {
        open(4, 6)
        choose(R.id.cc_method)
        typeCard("4111111111111111")
        confirm()
        // The payment record names braintree, although the card went through the same form as
        // PayU.
        assertBookedAndPaid("braintree", true)
    }

    @Test
    fun couponLowersTheValidatedPrice() {
        open(4, 7, coupon = "verano")
        // The coupon is sent as a resource path with the code upper-cased from the lowercase
        // input.
        assertEquals("/api/v1/coupons/VERANO/", store.bookingRequest!!.coupon)
        // The final price and the saving add up to 24990, so the saving is a tenth of that sum.
        assertEquals(Libcomun.moneyFormat(22491.0), activity.findViewById<TextView>(R.id.finalPriceValue).text.toString())
        assertEquals("(VERANO) - " + Libcomun.moneyFormat(2499.0), activity.findViewById<TextView>(R.id.savedMoneyValue).text.toString())

        // Applying an unknown code starts a validation that ends with a coupon error instead of a
        // new price.
        activity.findViewById<EditText>(R.id.coupon_input).setText("NOEXISTE")
        activity.findViewById<TextView>(R.id.apply_coupon_button).performClick()
        settle { !store.validating && store.couponErrorMessage != null }
        assertEquals("El cupón NOEXISTE no existe", activity.findViewById<TextView>(R.id.coupon_error).text.toString())
    }

    @Test
    fun webPayOpensTheBankPageAndChecksTheStatusOnReturn() {
        open(4, 8)
        choose(R.id.webpay_credit_card_method)
        confirm()
        // Confirming with WebPay starts the bank page instead of the success screen.
        val webPay = nextStarted(activity)!!
        assertEquals(WebPayActivity::class.java.name, webPay.component!!.className)
        val payment = server.payments().last()
        // The page gets the token and a URL ending in the id of the payment the server has just
        // recorded.
        assertEquals(payment["token"].asString, webPay.getStringExtra(WebPayActivity.TOKEN))
        assertTrue(webPay.getStringExtra(WebPayActivity.PAYMENT_URL)!!.endsWith("/webpay/pay/${payment["id"].asInt}/"))

        // Back from the page before the bank answered: the status check finds the payment pending.
        shadowOf(activity).receiveResult(webPay, WebPayActivity.WEB_PAY_FINISHED, Intent().putExtra(WebPayActivity.PAYMENT_URL, "done"))
        // With the payment still pending on the server, the status check ends with
        // paymentNotCompleted.
        settle { !store.paying && store.errorMsg != null }
        assertEquals(activity.getString(R.string.paymentNotCompleted), store.errorMsg)

        // Marks the payment as completed on the server, so the next return finds it paid.
        server.completeWebPay(payment["id"].asInt, true)
        // The same result delivered again now leads to the success screen.
        shadowOf(activity).receiveResult(webPay, WebPayActivity.WEB_PAY_FINISHED, Intent().putExtra(WebPayActivity.PAYMENT_URL, "done"))
        assertBookedAndPaid("webpay", true)
    }
}
