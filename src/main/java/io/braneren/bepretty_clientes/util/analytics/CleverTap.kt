/*
 * Sends the user's profile and messaging preferences to the CleverTap SDK. updateProfile sends the
 * name, email, phone, avatar and lower-cased country, with all three MSG flags set to true. It
 * then fetches a GCM token on a background task and hands the token to CleverTap when it arrives.
 * disableNotifications sends the same three flags as false and passes a null registration id with
 * the second argument false. SDK setup exceptions caught in the try blocks are logged to
 * Crashlytics instead of being rethrown.
 */
package io.braneren.bepretty_clientes.util.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied
import com.crashlytics.android.Crashlytics
import io.braneren.bepretty_clientes.models.User

@Deprecated("Use Analytics")
class CleverTap {
    companion object {
        /**
         * Custom profile property under which updateProfile stores the country code, lower-cased,
         * so "ES" becomes "es".
         */
        val COUNTRY_KEY: String = "bepretty_country"

        @JvmStatic
        @Throws(CleverTapMetaDataNotFoundException::class, CleverTapPermissionsNotSatisfied::class)
        fun disableNotifications(ctx: Context) {
            // getInstance runs outside the try, so any exception it throws reaches the caller; the
            // @Throws annotation declares this for Java callers.
            val clevertapDefaultInstance : CleverTapAPI = CleverTapAPI.getInstance(ctx)
            val profileUpdate : HashMap<String, Any?> = HashMap()
            profileUpdate["MSG-email"] = false
            profileUpdate["MSG-push"] = false
            profileUpdate["MSG-sms"] = false

            try {
                clevertapDefaultInstance.onUserLogin(profileUpdate)
                clevertapDefaultInstance.data.pushGcmRegistrationId(null, false)
            } catch (e: CleverTapMetaDataNotFoundException) {
                Crashlytics.logException(e)
            } catch (e: CleverTapPermissionsNotSatisfied) {
                Crashlytics.logException(e)
            }
        }

        /**
         * Overload that delegates with the Activity's Application, because the token task takes an
         * Application.
         */
        @JvmStatic
        fun updateProfile(ctx: Activity, user: User, countryCode: String) {
            updateProfile(ctx.application, user, countryCode)
        }

        @JvmStatic
        fun updateProfile(ctx: Application, user: User, countryCode: String) {
            val profileUpdate : HashMap<String, Any?> = HashMap()
            profileUpdate["Name"] = user.fullName
            profileUpdate["Email"] = user.email
            profileUpdate["Phone"] = user.phone
            profileUpdate["Photo"] = user.getUserProfileAvatarThumbnail()
            profileUpdate[COUNTRY_KEY] = countryCode.toLowerCase()
            profileUpdate["MSG-email"] = true
            profileUpdate["MSG-push"] = true
            profileUpdate["MSG-sms"] = true

            try {
                // Here getInstance is inside the try, so its setup exceptions are caught and
                // logged too.
                val clevertapDefaultInstance: CleverTapAPI = CleverTapAPI.getInstance(ctx)
                clevertapDefaultInstance.onUserLogin(profileUpdate)

                // The token arrives asynchronously, after onUserLogin has already been sent. A
                // null token from a failed lookup is passed to CleverTap as is.
                RetrieveRegistrationIdTask(object : RetrieveRegistrationIdTask.RegistrationIdListener {
                    override fun onRetrieved(token: String?) {
                        clevertapDefaultInstance.data.pushGcmRegistrationId(token, true)
                    }
                }).execute(ctx)
            } catch (e: CleverTapMetaDataNotFoundException) {
                Crashlytics.logException(e)
            } catch (e: CleverTapPermissionsNotSatisfied) {
                Crashlytics.logException(e)
            }
        }
    }
}
