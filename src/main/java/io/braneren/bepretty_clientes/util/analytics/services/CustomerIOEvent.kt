/*
 * Serializable event body holding a name and a map of values; putValue skips null values and
 * returns the event for chaining.
 */
package io.braneren.bepretty_clientes.util.analytics.services

import java.io.Serializable

class CustomerIOEvent(@Suppress("unused") val name: String) : Serializable {
    val data = mutableMapOf<String, Serializable>()

    fun putValue(k: String, v: Serializable?): CustomerIOEvent {
        v ?: return this

        data[k] = v
        return this
    }

    fun putMap(map: Map<String, Serializable>) {
        data.putAll(map)
    }
}
