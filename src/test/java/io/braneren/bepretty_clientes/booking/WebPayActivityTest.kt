/*
 * Checks how WebPayActivity ends. A URL its WebView client is asked about either loads inside the
 * page or finishes the activity with WEB_PAY_FINISHED and that URL as PAYMENT_URL. A back press
 * gives WEB_PAY_CANCELED. open builds the calling intent from a payment URL, a token and the
 * oneClick flag.
 */
package io.braneren.bepretty_clientes.booking

import android.webkit.WebView
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.view.activity.WebPayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPayActivityTest {

    private fun open(oneClick: Boolean) = Robolectric.buildActivity(WebPayActivity::class.java,
            WebPayActivity.getCallingIntent(RuntimeEnvironment.getApplication(), "http://127.0.0.1/webpay/pay/7/", "tok-7", oneClick)).setup().get()

    @Test
    fun leavingTheBankPageReturnsFinishedWithItsUrlOrCanceled() {
        val page = open(false)
        val webView = page.findViewById<WebView>(R.id.webview)
        // The client is taken from the shadow so shouldOverrideUrlLoading can be called directly,
        // without loading any page.
        val client = shadowOf(webView).webViewClient

        // The bank's verification-code page loads in the page itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://webpay3gint.transbank.cl/webpaymobile/cod-verificacion.cgi"))
        assertFalse(page.isFinishing)
        // The return URL carries the same host and payment number as the pay URL given to open.
        client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/webpay/return/7/")
        assertTrue(page.isFinishing)
        assertEquals(WebPayActivity.WEB_PAY_FINISHED, shadowOf(page).resultCode)
        assertEquals("http://127.0.0.1/webpay/return/7/", shadowOf(page).resultIntent.getStringExtra(WebPayActivity.PAYMENT_URL))

        val oneClick = open(true)
        // A second instance, opened with oneClick true, is used to check the back press.
        oneClick.onBackPressed()
        assertEquals(WebPayActivity.WEB_PAY_CANCELED, shadowOf(oneClick).resultCode)
    }
}
