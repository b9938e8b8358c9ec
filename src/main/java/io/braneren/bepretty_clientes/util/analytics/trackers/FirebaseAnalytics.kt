/*
 * Wraps FirebaseService in the common analytics base; unlike the other trackers it needs no
 * credentials provider.
 */
package io.braneren.bepretty_clientes.util.analytics.trackers

import android.content.Context

import io.braneren.bepretty_clientes.util.analytics.services.FirebaseService

class FirebaseAnalytics(ctx: Context): AbstractBePrettyAnalytics<FirebaseService>(ctx) {

    init {
        analyticsService = FirebaseService()
    }

}
