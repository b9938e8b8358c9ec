package io.braneren.bepretty_clientes.view.interfaces

/**
 * What a part of a screen asks its host to do.
 */
enum class Action {
    GO_TO_HOME,
    GO_TO_SEARCH,
    GO_TO_PRETTY_CREDITS
}
