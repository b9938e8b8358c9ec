/*
 * Base for every dispatched action, carrying its type string.
 */
package io.braneren.bepretty_clientes.flux.actions

abstract class Action (val type: String)
