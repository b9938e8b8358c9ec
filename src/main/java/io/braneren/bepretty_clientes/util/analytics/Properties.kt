/*
 * HashMap of serializable analytics values whose chainable putValue skips null values instead of
 * storing them.
 */
package io.braneren.bepretty_clientes.util.analytics

import java.io.Serializable

class Properties : HashMap<String, Serializable>() {
    fun putValue(k: String, v: Serializable?) : Properties {
        if (v == null) {
            return this
        }

        put(k, v)
        return this
    }

}
