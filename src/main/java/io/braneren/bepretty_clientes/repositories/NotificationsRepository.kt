package io.braneren.bepretty_clientes.repositories

import android.app.Activity
import android.app.Application
import android.content.Context

/**
 * This device's push registration with the backend, its notification channel and the install
 * report.
 */
interface NotificationsRepository {
    fun register(app: Application, fcmToken: String)
    fun unregister(context: Context, fcmToken: String)
    fun createChannels(context: Context)
    fun reportInstall(activity: Activity)
}
