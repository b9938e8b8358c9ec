/*
 * Forwards events, screens, logins and logouts to CleverTap, and logs CleverTap's missing-metadata
 * and unsatisfied-permission exceptions to Crashlytics so they do not escape. screen is the same
 * as track, so a screen name arrives as an event name. identify switches to the provider's id and
 * token, sends the properties as a login profile, then fetches a push registration id on a
 * background task and hands it to CleverTap when it arrives. logout sends a profile with three
 * message preferences set to false and clears the registration id.
 */
package io.braneren.bepretty_clientes.util.analytics.services

import android.app.Activity
import android.app.Application
import android.content.Context

import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied
import com.crashlytics.android.Crashlytics

import io.braneren.bepretty_clientes.util.analytics.Properties
import io.braneren.bepretty_clientes.util.analytics.RetrieveRegistrationIdTask

class CleverTapAnalyticsService(val credentials: CleverTapCredentialsProvider) : AnalyticsService {

    override fun track(ctx: Context, eventName: String, properties: Properties?) {
        try {
            val cleverTap: CleverTapAPI = CleverTapAPI.getInstance(ctx)

            properties?.let {
                // The properties are passed as the Map CleverTap takes; the cast is unchecked, so
                // no value is converted.
                @Suppress("UNCHECKED_CAST")
                cleverTap.event.push(eventName, properties as Map<String, Any>?)
            } ?: run {
                cleverTap.event.push(eventName)
            }
        } catch (e1: CleverTapMetaDataNotFoundException) {
            // of no use
            Crashlytics.logException(e1)
        } catch (e1: CleverTapPermissionsNotSatisfied) {
            // of no use
            Crashlytics.logException(e1)
        }
    }

    override fun screen(ctx: Context, screenName: String, properties: Properties?) {
        track(ctx, screenName, properties)
    }

    override fun identify(ctx: Context, id: String, properties: Properties) {
        // Only an Application or Activity context can supply the Application that the token task
        // needs; any other context returns before credentials are changed or anything is sent.
        val app = when (ctx) {
            is Application -> ctx
            is Activity -> ctx.application
            else -> return
        }

        val profileUpdate = HashMap<String, Any>()
        // Credentials are read from the provider on every identify call and set before the
        // instance is fetched below.
        CleverTapAPI.changeCredentials(credentials.id, credentials.token)

        for (key in properties.keys) {
            // Copies each property entry into the HashMap that onUserLogin takes.
            profileUpdate[key] = properties[key] as Any
        }

        try {
            val clevertapDefaultInstance: CleverTapAPI = CleverTapAPI.getInstance(ctx)
            // onUserLogin creates a user profile
            clevertapDefaultInstance.onUserLogin(profileUpdate)

            // retrieve the push token and register it in CleverTap
            @Suppress("deprecation")
            val pushTokenTask = RetrieveRegistrationIdTask(object : RetrieveRegistrationIdTask.RegistrationIdListener {
                override fun onRetrieved(registrationId: String?) {
                    // Runs only when the task reports back, so the token can reach CleverTap after
                    // identify has returned; a null id is passed on as it is.
                    clevertapDefaultInstance.data.pushGcmRegistrationId(registrationId, true)
                }
            })
            pushTokenTask.execute(app)

        } catch (e1: CleverTapMetaDataNotFoundException) {
            // of no use
            Crashlytics.logException(e1)
        } catch (e1: CleverTapPermissionsNotSatisfied) {
            // of no use
            Crashlytics.logException(e1)
        }
    }

    override fun logout(ctx: Context) {
        try {
            val clevertapDefaultInstance: CleverTapAPI = CleverTapAPI.getInstance(ctx)

            val logoutButCanReceivePush = HashMap<String, Any>()

            // These three keys are the whole profile sent through onUserLogin, so the logged-out
            // profile carries only message preferences, all false.
            logoutButCanReceivePush["MSG-email"] = false
            logoutButCanReceivePush["MSG-push"] = false
            logoutButCanReceivePush["MSG-sms"] = false

            clevertapDefaultInstance.onUserLogin(logoutButCanReceivePush)

            @Suppress("deprecation")
            clevertapDefaultInstance.data.pushGcmRegistrationId(null, false)
        } catch (e1: CleverTapMetaDataNotFoundException) {
            // of no use
            Crashlytics.logException(e1)
        } catch (e1: CleverTapPermissionsNotSatisfied) {
            // of no use
            Crashlytics.logException(e1)
        }
    }

    // Objects & Interfaces

    /**
     * Interface for getting CleverTap parameters
     */
    interface CleverTapCredentialsProvider {
        val id: String
        val token: String
    }

}
