package io.braneren.bepretty_clientes.products

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.braneren.bepretty_clientes.repositories.BackendTest
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Screens of this area against the backend stand-in: waits run the main looper (and its frames)
 * until the backend's callbacks have done what is expected.
 */
abstract class ScreenTest : BackendTest() {

    protected fun waitUntil(what: String, condition: () -> Boolean) {
        repeat(250) {
            if (condition()) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        assertTrue(what, condition())
    }

    /** Every text shown under the view. */
    protected fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
