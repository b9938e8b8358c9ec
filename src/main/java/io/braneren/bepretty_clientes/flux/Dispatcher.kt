/*
 * Keeps every subscribed store in a list and hands each dispatched action to all of them in
 * subscription order; first use of the object runs initStoreRegistry.
 */
package io.braneren.bepretty_clientes.flux

import io.braneren.bepretty_clientes.flux.actions.Action
import io.braneren.bepretty_clientes.flux.stores.Store
import io.braneren.bepretty_clientes.registry.initStoreRegistry

object Dispatcher {
    private val stores: MutableList<Store> = mutableListOf()

    init {
        initStoreRegistry()
    }

    fun dispatch(action: Action) = stores.forEach { it.handle(action) }
    fun subscribe(s: Store) { stores.add(s) }
}
