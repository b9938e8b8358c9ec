/*
 * Sends events and screen views to Google Analytics, creating a new tracker from the provider's id
 * on each call. identify and logout do nothing.
 */
package io.braneren.bepretty_clientes.util.analytics.services

import android.content.Context

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders

import io.braneren.bepretty_clientes.util.analytics.Properties

/**
 * Wrapper for Google Analytics service
 */
class GoogleAnalyticsService(val provider: GoogleAnalyticsIdProvider) : AnalyticsService {

    override fun track(ctx: Context, eventName: String, properties: Properties?) {
        // Every event is sent under the category All with the event name as its action; properties
        // are not sent.
        GoogleAnalytics.getInstance(ctx).newTracker(provider.id)
                .send(HitBuilders.EventBuilder()
                        .setCategory("All")
                        .setAction(eventName)
                        .build())

    }

    override fun screen(ctx: Context, screenName: String, properties: Properties?) {
        val tracker = GoogleAnalytics.getInstance(ctx).newTracker(provider.id)
        // The screen name is set on the tracker before the screen-view hit is sent, so the hit
        // carries it.
        tracker.setScreenName(screenName)
        tracker.send(HitBuilders.ScreenViewBuilder().build())
    }

    override fun identify(ctx: Context, id: String, properties: Properties) {

    }

    override fun logout(ctx: Context) {

    }

    /**
     * Interface for getting the Google Analytics tracking id
     */
    interface GoogleAnalyticsIdProvider {
        val id: String
    }

}
