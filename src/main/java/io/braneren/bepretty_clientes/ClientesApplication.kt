package io.braneren.bepretty_clientes

import android.app.Application
import com.crashlytics.android.Crashlytics
import com.facebook.FacebookSdk
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.util.Utils
import io.braneren.bepretty_clientes.view.notifications.NotificationsRepositoryImpl
import io.fabric.sdk.android.Fabric

/**
 * Starts what every screen and the push service rely on: crash reports, the Facebook SDK, the
 * analytics trackers and the notification channel.
 */
class ClientesApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Crashlytics())
        FacebookSdk.sdkInitialize(this)
        Utils.setEnvironment(Libcomun.getStoredCountryCode(this))
        Analytics.getInstance(this)
        NotificationsRepositoryImpl().createChannels(this)
    }
}
