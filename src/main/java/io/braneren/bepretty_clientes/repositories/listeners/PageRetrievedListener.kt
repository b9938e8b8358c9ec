package io.braneren.bepretty_clientes.repositories.listeners

import io.braneren.bepretty_clientes.network.Page

/**
 * Gets the page, or null when it could not be had.
 */
interface PageRetrievedListener<T> {
    fun onPageRetrieved(page: Page<T>?)
}
