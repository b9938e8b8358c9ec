/*
 * Feeds CustomerIOService both the current user id and the site credentials, passing itself twice
 * since it implements both provider interfaces. Each getter reads storage or the stored country's
 * configuration anew on every access.
 */
package io.braneren.bepretty_clientes.util.analytics.trackers

import android.content.Context

import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.util.analytics.services.CustomerIOService

class CustomerIOAnalytics(ctx: Context): AbstractBePrettyAnalytics<CustomerIOService>(ctx),
        CustomerIOService.UserIdProvider, CustomerIOService.CustomerIOCredentialsProvider{
    init {
        analyticsService = CustomerIOService(this, this)
    }

    /**
     * Null when storage holds no user; otherwise the user's id converted to Int and rendered as a
     * string.
     */
    override val userId: String? get() {
        return StorageAPI(ctx).user?.let { it.id.toInt().toString() }
    }

    override val siteKey: String get() {
        val countryCode = Libcomun.getStoredCountryCode(ctx)
        return CountryConfigurationFactory.get(countryCode).customerIOKey
    }

    override val siteId: String get() {
        val countryCode = Libcomun.getStoredCountryCode(ctx)
        return CountryConfigurationFactory.get(countryCode).customerIOId
    }

}
