package io.braneren.bepretty_clientes.view

import android.support.v7.util.DiffUtil

/**
 * Shows the results of a SearchPresenter: loading starts and ends, and each new state of its data,
 * with the changes to animate when only a page was added.
 */
interface SearchView {
    fun searchBegin()
    fun searchEnd()
    fun update(diff: DiffUtil.DiffResult?)
}
