/*
 * Logs events and user properties to Firebase Analytics, with each event name and key lower-cased
 * and its spaces replaced by underscores. screen and logout do nothing.
 */
package io.braneren.bepretty_clientes.util.analytics.services

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import io.braneren.bepretty_clientes.util.analytics.Properties

class FirebaseService : AnalyticsService {

    /**
     * For example, Add To Cart becomes add_to_cart; all other characters are kept.
     */
    private fun formatKey(key: String): String {
        return key.toLowerCase().replace(" ", "_")
    }

    override fun track(ctx: Context, eventName: String, properties: Properties?) {
        val instance: FirebaseAnalytics = FirebaseAnalytics.getInstance(ctx)
        val params = Bundle()

        properties?.let {
            it.keys?.let { keys ->
                for (key in keys) {
                    // Each value goes in through putSerializable, so values must be Serializable.
                    params.putSerializable(formatKey(key), properties[key])
                }
            }
        }

        instance.logEvent(formatKey(eventName), params)

    }

    override fun screen(ctx: Context, screenName: String, properties: Properties?) {

    }

    override fun identify(ctx: Context, id: String, properties: Properties) {
        val instance: FirebaseAnalytics = FirebaseAnalytics.getInstance(ctx)

        instance.setUserProperty("id", id)
        properties.keys.let { keys ->
            for (key in keys) {
                // Values are stored as their toString text, so a null value becomes the text null.
                instance.setUserProperty(formatKey(key), properties[key].toString())
            }
        }
    }

    override fun logout(ctx: Context) {

    }

}
