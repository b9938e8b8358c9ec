package io.braneren.bepretty_clientes.util.analytics.events

import android.util.Log

/**
 * Something unexpected but harmless; creating one writes it to the debug log.
 */
class DebugEvent(val message: String) {
    init {
        Log.d("DebugEvent", message)
    }
}
