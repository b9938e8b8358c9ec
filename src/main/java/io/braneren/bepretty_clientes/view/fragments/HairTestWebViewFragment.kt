/*
 * Shows the configured hair test page. After the base loads the configuration, onCreate sets the
 * URL and throws if it is undefined. The hair test selector list is hidden.
 */
package io.braneren.bepretty_clientes.view.fragments

import android.os.Bundle

class HairTestWebViewFragment : CustomWebViewFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        urlToLoad = countryConfiguration?.webContentConfiguration?.hairTestUrl ?: throw RuntimeException("Define hair test url")
    }

    override fun retrieveSelectors(): String {
        return countryConfiguration?.webContentConfiguration?.hairTestSelectorsToHide?.joinToString() ?: ""
    }

}
