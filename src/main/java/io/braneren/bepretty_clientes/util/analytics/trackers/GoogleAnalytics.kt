/*
 * Serves as its own Google Analytics id provider, handing itself to GoogleAnalyticsService when
 * built.
 */
package io.braneren.bepretty_clientes.util.analytics.trackers

import android.content.Context

import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.util.analytics.services.GoogleAnalyticsService

class GoogleAnalytics(ctx: Context): AbstractBePrettyAnalytics<GoogleAnalyticsService>(ctx), GoogleAnalyticsService.GoogleAnalyticsIdProvider {

    init {
        analyticsService = GoogleAnalyticsService(this)
    }

    /**
     * Read from the stored country's configuration on each access, so switching country changes
     * the tracking id without rebuilding the tracker.
     */
    override val id: String get() {
        val countryCode = Libcomun.getStoredCountryCode(ctx)
        return CountryConfigurationFactory.get(countryCode).googleAnalyticsId
    }
}
