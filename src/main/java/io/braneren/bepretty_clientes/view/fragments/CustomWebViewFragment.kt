/*
 * Base fragment that shows a configured web page in a WebView and hides chosen page elements.
 * onCreate finds the country configuration from the stored country code and reads its permitted
 * hosts. After that, subclasses set urlToLoad. onCreateView inflates whatever loadLayout returns
 * and installs a client that shows the progress bar while a page loads. When the page finishes,
 * the client injects a CSS hide rule built from retrieveSelectors. Subclasses supply the URL,
 * layout and selectors.
 */
package io.braneren.bepretty_clientes.view.fragments

import android.app.AlertDialog
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.config.CountryConfiguration
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.util.Libcomun

open class CustomWebViewFragment : Fragment() {

    protected var countryConfiguration: CountryConfiguration? = null
    protected lateinit var webView: WebView
    protected lateinit var progressIndicator: ProgressBar
    private lateinit var allowedHosts: Array<String>
    /**
     * Set to "" in onCreate so it is initialized before subclass onCreate overrides replace it.
     */
    protected lateinit var urlToLoad: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stored code is passed to the factory, whose result may be null.
        countryConfiguration = Libcomun.getStoredCountryCode(context).let {
            CountryConfigurationFactory.get(it)
        }
        // A missing configuration, web content configuration or host list throws
        // NullPointerException during creation.
        allowedHosts = countryConfiguration?.webContentConfiguration?.permittedHostUrls ?: throw NullPointerException()
        urlToLoad = ""
    }

    /**
     * Needs webView, so it can only be called after onCreateView has run.
     */
    fun refresh() {
        webView.loadUrl(urlToLoad)
    }

    /**
     * An overriding layout must still contain views with ids webView and progressIndicator,
     * because onCreateView looks both up.
     */
    open fun loadLayout(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_custom_web_view, container, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = loadLayout(inflater, container)

        webView = view.findViewById(R.id.webView)
        progressIndicator = view.findViewById(R.id.progressIndicator)

        webView.webViewClient = object : WebViewClient() {

            // Leaves certificate errors to the platform, which does not load the page
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
            }

            // The page stays hidden while it loads, so elements are not seen before the hide rule
            // is injected.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                progressIndicator.visibility = View.VISIBLE
                webView.visibility = View.INVISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                view?.let {
                    // Injection runs before the web view is shown again below.
                    injectSelectorsJS(it)
                }

                webView.visibility = View.VISIBLE
                progressIndicator.visibility = View.INVISIBLE
            }
        }

        webView.settings.run {
            this.javaScriptEnabled = true
            this.domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = true
            displayZoomControls = false
            defaultTextEncodingName = "utf-8"
        }

        // The page loads here only if the fragment is visible at this point. Otherwise it loads
        // later through refresh() or a subclass reload.
        if (isVisible) {
            webView.loadUrl(urlToLoad)
        }

        return view
    }

    // Hides the configured selectors by appending a style block to the page head
    open fun injectSelectorsJS(webView: WebView) {
        // With selectors ".a, .b" this yields <style>.a, .b { display: none; }</style>. With "",
        // the rule has no selector.
        val hideSelectorsJS = """<style>${retrieveSelectors()} { display: none; }</style>"""

        // The markup is embedded in a single-quoted JavaScript string literal.
        val insertStyles = """document.head.insertAdjacentHTML('beforeend', '$hideSelectorsJS')"""

        // A javascript: URL runs the function in the current page instead of navigating away.
        val js = """javascript:(function f() {
               $insertStyles
            })()"""

        webView.loadUrl(js)
    }

    /**
     * Default hides nothing.
     */
    open fun retrieveSelectors(): String = ""
}
