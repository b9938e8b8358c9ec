/*
 * A generic result listener whose data may be null. Failures arrive as a message and a code.
 */
package io.braneren.bepretty_clientes.repositories.listeners

interface DataFetchedListener<T> {
    fun onDataRetrieved(data: T?)
    fun onFail(errorMessage: String, errorCode: Int)
}
