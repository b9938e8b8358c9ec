package io.braneren.bepretty_clientes.util.analytics

import android.content.Context
import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.util.Libcomun

object BePrettyAnalytics {

    /**
     * Makes sure the trackers exist and tells them who the stored user is, if anyone.
     */
    @JvmStatic
    fun trackUser(ctx: Context) {
        val analytics = Analytics.getInstance(ctx.applicationContext)
        StorageAPI(ctx).user?.let { analytics.peopleSetUser(it, Libcomun.getStoredCountryCode(ctx)) }
    }
}
