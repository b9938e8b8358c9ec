package io.braneren.bepretty_clientes.util.analytics.services

import android.content.Context
import io.braneren.bepretty_clientes.util.analytics.Properties

/**
 * One analytics backend: events, screens, the identified user and logout.
 */
interface AnalyticsService {
    fun track(ctx: Context, eventName: String, properties: Properties? = null)
    fun screen(ctx: Context, screenName: String, properties: Properties? = null)
    fun identify(ctx: Context, id: String, properties: Properties)
    fun logout(ctx: Context)
}
