/*
 * Sends events and user identity to the Amplitude SDK singleton behind the AnalyticsService
 * interface. track and identify first call setConfigsIfNeeded, which initializes the SDK with the
 * provider's id and context on the first call and again whenever the provider returns a different
 * id. logout skips that step and only clears the user id and regenerates the device id. screen
 * does nothing.
 */
package io.braneren.bepretty_clientes.util.analytics.services

import android.app.Application
import android.content.Context

import com.amplitude.api.Amplitude

import io.braneren.bepretty_clientes.util.analytics.Properties

import org.json.JSONObject

/**
 * Wrapper for Amplitude service
 */
class AmplitudeService(
    val credentials: AmplitudeCredentialsProvider) :
    AnalyticsService {

    /**
     * Id last read from the provider; it is recorded even when the context is not an Application
     * and initialization is skipped.
     */
    var previousId: String? = null

    override fun track(ctx: Context, eventName: String, properties: Properties?) {
        setConfigsIfNeeded()

        properties?.let {
            // The properties are turned into a JSONObject; with null properties the event is
            // logged with no payload.
            Amplitude.getInstance().logEvent(eventName, JSONObject(properties))
        } ?: run {
            Amplitude.getInstance().logEvent(eventName)
        }
    }

    override fun screen(ctx: Context, screenName: String, properties: Properties?) {
    }

    override fun identify(ctx: Context, id: String, properties: Properties) {
        setConfigsIfNeeded()

        with(Amplitude.getInstance()) {
            userId = id
            setUserProperties(JSONObject(properties))
        }
    }

    override fun logout(ctx: Context) {
        with(Amplitude.getInstance()) {
            userId = null
            regenerateDeviceId()
        }
    }

    // (Re)initializes Amplitude whenever the configured id changes
    private fun setConfigsIfNeeded() {

        if (previousId == null || previousId != credentials.id) {
            previousId = credentials.id

            // only an Application context can be used for initialization
            val ctx = credentials.context
            if (ctx is Application) {
                Amplitude.getInstance().initialize(ctx, previousId).enableForegroundTracking(ctx)
            }
        }
    }

    /**
     * Interface for getting Amplitude parameters
     */
    interface AmplitudeCredentialsProvider {
        val context: Context
        val id: String
    }

}
