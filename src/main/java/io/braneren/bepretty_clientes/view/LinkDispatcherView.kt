package io.braneren.bepretty_clientes.view

import android.content.Context
import android.content.Intent
import io.braneren.bepretty_clientes.config.CountryConfiguration

/**
 * The screen that opens links: it starts what a link leads to, or asks about a link of another
 * country.
 */
interface LinkDispatcherView {
    val context: Context
    fun handleIntent(intent: Intent)
    fun showWrongCountryDialog(country: CountryConfiguration)
}
