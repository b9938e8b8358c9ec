/*
 * Receives an Action that part of a screen asks its host to perform.
 */
package io.braneren.bepretty_clientes.view.interfaces

interface OnActionClickListener {
    fun onAction(action: Action)
}
