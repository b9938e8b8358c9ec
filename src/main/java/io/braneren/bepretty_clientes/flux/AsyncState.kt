package io.braneren.bepretty_clientes.flux

/**
 * Status values of the stores that load data.
 */
const val ASYNC_STATE_LOADING = "loading"
const val ASYNC_STATE_DONE = "done"
