package io.braneren.bepretty_clientes.util

interface DebounceCallback<T> {
    fun onFinished(result: T?)
}

/**
 * Hands its value to the callback when it runs, after the delay it was posted with.
 */
class DebounceRunnable<T>(private val value: T?, private val callback: DebounceCallback<T>) : Runnable {
    override fun run() {
        callback.onFinished(value)
    }
}
