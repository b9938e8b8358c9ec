package io.braneren.bepretty_clientes.view.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import io.braneren.bepretty_clientes.view.activity.OnboardingActivity
import io.braneren.bepretty_clientes.view.notifications.NotificationsRepositoryImpl

/**
 * The first-run introduction: whether it was done, and starting it.
 */
object OnBoardingUtil {

    private const val PREFERENCES = "onboarding"
    private const val COMPLETED = "completed"

    @JvmStatic
    fun isOnboardingCompleted(context: Context): Boolean =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(COMPLETED, false)

    @JvmStatic
    fun setOnboardingCompleted(context: Context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(COMPLETED, true).apply()
    }

    /**
     * Only a first run is onboarded, so this is also where the install is reported.
     */
    @JvmStatic
    fun startOnboarding(activity: Activity) {
        NotificationsRepositoryImpl().reportInstall(activity)
        activity.startActivity(Intent(activity, OnboardingActivity::class.java))
    }
}
