package io.braneren.bepretty_clientes.flux.stores

import io.braneren.bepretty_clientes.flux.actions.Action

/**
 * A store receives every dispatched action from the Dispatcher.
 */
interface Store {
    fun handle(action: Action)
}
