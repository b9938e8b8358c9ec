package io.braneren.bepretty_clientes.view

/**
 * A view that listens to stores; disconnect stops listening when its screen goes away.
 */
interface ContainerView {
    fun disconnect()
}
