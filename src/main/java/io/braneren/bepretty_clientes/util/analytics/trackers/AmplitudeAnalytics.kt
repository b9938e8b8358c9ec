/*
 * Acts as its own Amplitude credentials provider, handing itself to AmplitudeService when built;
 * the id comes from the stored country's configuration.
 */
package io.braneren.bepretty_clientes.util.analytics.trackers

import android.content.Context

import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.util.analytics.services.AmplitudeService

class AmplitudeAnalytics(ctx: Context): AbstractBePrettyAnalytics<AmplitudeService>(ctx), AmplitudeService.AmplitudeCredentialsProvider {
    init {
        analyticsService = AmplitudeService(this)
    }

    /**
     * Looked up on every read, so a changed stored country applies at once.
     */
    override val id: String get() {
        val countryCode = Libcomun.getStoredCountryCode(ctx)
        return CountryConfigurationFactory.get(countryCode).amplitudeId
    }

    override val context: Context get() {
        return ctx
    }
}
