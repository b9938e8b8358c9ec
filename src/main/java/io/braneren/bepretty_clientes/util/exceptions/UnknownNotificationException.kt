package io.braneren.bepretty_clientes.util.exceptions

import android.os.Bundle

/**
 * A push message the app could not show; its message lists the message's data.
 */
class UnknownNotificationException(bundle: Bundle) :
    Exception("Unknown notification: " + bundle.keySet().joinToString { "$it=${bundle.get(it)}" })
