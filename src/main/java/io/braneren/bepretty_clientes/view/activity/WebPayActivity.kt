/*
 * Hosts a payment page in a WebView and reports how it ended back to the caller as an activity
 * result. The caller builds the launch intent with getCallingIntent, and onCreate reads the URL,
 * token and flag from it and POSTs the token as a form field to that URL. The WebView client then
 * watches navigation and HTTP errors. Each exit path (redirect away, 404 from the configured
 * endpoint host, close menu item, back button) sets one of the WEB_PAY_* result codes and finishes
 * the activity.
 */
package io.braneren.bepretty_clientes.view.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.util.Libcomun

class WebPayActivity : AppCompatActivity() {
    private var paymentUrl: String? = null
    private var token: String? = null
    private var oneClick: Boolean = false

    private lateinit var context: Context
    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar

    companion object {
        /**
         * FINISHED, CANCELED and NOT_FOUND are the result codes this activity passes to setResult,
         * and the string constants are the intent extra keys.
         */
        val WEB_PAY_REQUEST = 0
        val WEB_PAY_FINISHED = 1
        val WEB_PAY_CANCELED = 2
        val WEB_PAY_NOT_FOUND = 3
        val PAYMENT_URL = "PAYMENT_URL"
        val TOKEN = "TOKEN"
        val ONE_CLICK = "ONE_CLICK"

        @JvmStatic
        fun getCallingIntent(ctx: Context, paymentUrl: String, token: String, oneClick: Boolean = false): Intent {
            val intent = Intent(ctx, WebPayActivity::class.java)
            intent.putExtra(PAYMENT_URL, paymentUrl)
            intent.putExtra(TOKEN, token)
            intent.putExtra(ONE_CLICK, oneClick)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_pay)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        context = this

        // The caller must supply these extras, because paymentUrl is dereferenced with !! at the
        // end of onCreate.
        intent.extras?.apply {
            paymentUrl = getString(WebPayActivity.PAYMENT_URL)
            token = getString(TOKEN)
            oneClick = getBoolean(ONE_CLICK)
        }

        webView = findViewById(R.id.webview)
        progressBar = findViewById(R.id.progress_bar)
        webView.settings.javaScriptEnabled = true
        // Starts the bar at 10 so it shows some progress before the first onProgressChanged
        // callback arrives.
        progressBar.progress = 10

        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                // Only the host of the stored country's endpoint is compared. A 404 from any path
                // on that host ends with WEB_PAY_NOT_FOUND, while HTTP errors from other hosts are
                // ignored.
                val countryCode = Libcomun.getStoredCountryCode(this@WebPayActivity.context)
                val endPointUri =  Uri.parse(CountryConfigurationFactory.get(countryCode).endPoint).buildUpon().build()
                if (request.url.host == endPointUri.host && errorResponse.statusCode == 404) {
                    dismissOnPaymentNotFound()
                }
            }

            // Both overloads, the String one and the WebResourceRequest one, route into the same
            // private check, so behaviour doesn't depend on which callback the platform calls.
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                return shouldOverrideUrlLoading(url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(request.url.toString())
            }

            private fun shouldOverrideUrlLoading(url: String): Boolean {
                Log.i("WebPayActivity", "shouldOverrideUrlLoading() URL : $url")
                // Any navigation except the two verification-code pages ends the activity with
                // WEB_PAY_FINISHED, returning the target URL. Only the verification pages are left
                // to the WebView to load.
                when (url) {
                    "https://webpay3gint.transbank.cl/webpaymobile/cod-verificacion.cgi", "https://webpay3g.transbank.cl/webpaymobile/cod-verificacion.cgi" -> {
                        return false
                    }
                    else -> dismissOnFinished(url)
                }

                // Returning true stops the WebView from loading the URL, since the activity is
                // already finishing with that URL as its result.
                return true
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Shows the bar again when a new page starts loading after a previous load hid it
                // at 100.
                if (newProgress < 100 && progressBar.visibility == ProgressBar.INVISIBLE) {
                    progressBar.visibility = ProgressBar.VISIBLE
                }
                progressBar.progress = newProgress
                if (newProgress == 100) {
                    progressBar.visibility = ProgressBar.INVISIBLE
                }
            }
        }

        // The body is a single form pair, for example token_ws=abc for a regular token or
        // TBK_TOKEN=abc when oneClick is set.
        val data = "${getTokenFieldName()}=${token}".toByteArray()
        webView.postUrl(paymentUrl!!, data)
    }

    private fun getTokenFieldName(): String {
        // If the token comes from Oneclick, we need to send it using a different name.
        return if (oneClick) "TBK_TOKEN" else "token_ws"
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_close, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean { // Handle item selection
        super.onPrepareOptionsMenu(menu)

        // The close item ends with WEB_PAY_CANCELED, the same result as dismissOnCanceled.
        menu.findItem(R.id.action_close)
                .setOnMenuItemClickListener {
                    val intent = getDismissIntent(this.context)
                    setResult(WEB_PAY_CANCELED, intent)

                    finish()
                    true
                }
        return true
    }

    override fun onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives WEB_PAY_CANCELED rather than the default result.
        dismissOnCanceled()
        super.onBackPressed()
    }

    fun dismissOnCanceled() {
        val intent = getDismissIntent(this.context)
        setResult(WEB_PAY_CANCELED, intent)

        finish()
    }

    fun dismissOnPaymentNotFound() {
        val intent = getDismissIntent(context)
        setResult(WEB_PAY_NOT_FOUND, intent)

        finish()
    }

    /**
     * This is the only exit that carries a URL. The navigation target that ended the flow goes
     * back under the PAYMENT_URL extra so the caller can tell where the payment page redirected.
     */
    fun dismissOnFinished(url: String) {
        val intent = getDismissIntent(context, url)
        setResult(WEB_PAY_FINISHED, intent)

        finish()
    }

    private fun getDismissIntent(ctx: Context, paymentUrl: String? = null): Intent {
        // setResult delivers this intent to whichever activity started this one, and PAYMENT_URL
        // is added only when a URL is passed.
        val intent = Intent(ctx, BaseActivity::class.java)

        paymentUrl?.apply {
            intent.putExtra(PAYMENT_URL, this)
        }

        return intent
    }
}
