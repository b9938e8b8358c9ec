/*
 * A generic result listener with non-null data. Failures arrive as a possibly null RestError.
 */
package io.braneren.bepretty_clientes.repositories.listeners

import io.braneren.bepretty_clientes.network.RestError

interface DataRetrievedListener<T> {
    fun onDataRetrieved(data: T)
    fun onFail(restError: RestError?)
}
