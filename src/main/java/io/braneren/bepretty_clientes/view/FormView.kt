package io.braneren.bepretty_clientes.view

/**
 * A form registered in FormRegistry: it checks its fields and hands them on as a map.
 */
interface FormView {
    fun validate(): Boolean
    fun submit(): Map<String, Any>?
}
