/*
 * Sends events, identities, device tokens and push-open reports to Customer.io through a new
 * CustomerIORestClient built on each call from the provider's site id and key. identify stores the
 * user id in currentId; track sends under that id, or under the UserIdProvider's id when none is
 * stored, and identifyDevice sends nothing until identify has run. logout only clears currentId.
 * All requests are asynchronous and their results are dropped by uselessCallback; screen does
 * nothing.
 */
package io.braneren.bepretty_clientes.util.analytics.services

import android.content.Context

import io.braneren.bepretty_clientes.util.analytics.Properties

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class CustomerIOService(val credentials: CustomerIOCredentialsProvider, val userProvider: UserIdProvider) : AnalyticsService {

    // responses of the Customer.io API are ignored
    val uselessCallback: Callback<Any> = object : Callback<Any> {
        override fun success(result: Any?, response: Response?) {
        }

        override fun failure(error: RetrofitError?) {
        }
    }
    /**
     * Set by identify and cleared by logout.
     */
    var currentId: String? = null

    override fun track(ctx: Context, eventName: String, properties: Properties?) {
        val restClient = CustomerIORestClient(ctx, credentials.siteId, credentials.siteKey)

        val event = CustomerIOEvent(eventName)
        properties?.let {
            event.putMap(it)
        }

        // track with the identified user, falling back to the provider's user id
        currentId?.let { id ->
            restClient.apiService.track(id, event, uselessCallback)
        } ?: run {
            // With neither a stored id nor a provider id, the event is dropped and no request is
            // made.
            val userId = userProvider.userId ?: return
            restClient.apiService.track(userId, event, uselessCallback)
        }
    }

    override fun screen(ctx: Context, screenName: String, properties: Properties?) {
    }

    override fun identify(ctx: Context, userId: String, properties: Properties) {
        val restClient = CustomerIORestClient(ctx, credentials.siteId, credentials.siteKey)
        // Stored before the request is sent, so later track and identifyDevice calls use this id
        // even if the identify request fails.
        currentId = userId
        restClient.apiService.identify(userId, properties, uselessCallback)
    }

    fun identifyDevice(ctx: Context, deviceId: String) {
        // will only have it if it has the identity
        currentId ?: return

        val restClient = CustomerIORestClient(ctx, credentials.siteId, credentials.siteKey)
        // The device entry holds the token id, the platform and the current time in epoch
        // milliseconds, and is nested under the device key of the body.
        val tokenProp = Properties().apply {
            this["id"] = deviceId
            this["platform"] = "android"
            this["last_used"] = System.currentTimeMillis()
        }

        val props = Properties().apply {
            this["device"] = tokenProp
        }

        restClient.apiService.identifyDevice(currentId, props, uselessCallback)
    }

    override fun logout(ctx: Context) {
        currentId = null
    }


    fun trackPushNotificationOpened(ctx: Context, deliveryId: String, deliveryToken: String) {
        val restClient = CustomerIORestClient(ctx, credentials.siteId, credentials.siteKey)

        // The delivery token is sent as the device id, and the timestamp is in epoch milliseconds.
        val props = Properties().apply {
            this["delivery_id"] = deliveryId
            this["device_id"] = deliveryToken
            this["event"] = "opened" // hardcoded value - means: open
            this["timestamp"] = System.currentTimeMillis()
        }

        restClient.apiService.trackPushNotification(props, uselessCallback)
    }

    // Objects & Interfaces

    /**
     * Interface for getting CustomerIO parameters
     */
    interface CustomerIOCredentialsProvider {
        val siteId: String
        val siteKey: String
    }

    /**
     * Interface for providing the user id to the analytics service
     */
    interface UserIdProvider {
        val userId: String?
    }

}
