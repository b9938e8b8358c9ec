/*
 * Shows the configured products page. After the base loads the configuration, onCreate sets the
 * URL and throws if it is undefined. The product selector list is hidden.
 */
package io.braneren.bepretty_clientes.view.fragments

import android.os.Bundle

class ProductsWebViewFragment : CustomWebViewFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        urlToLoad = countryConfiguration?.webContentConfiguration?.productsUrl ?: throw RuntimeException("Define products url")
    }

    override fun retrieveSelectors(): String {
        return countryConfiguration?.webContentConfiguration?.productSelectorsToHide?.joinToString() ?: ""
    }

}
