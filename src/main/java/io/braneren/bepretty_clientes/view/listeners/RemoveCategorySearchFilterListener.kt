/*
 * Handles removal from an editable list by dropping a removed category item from the shared
 * category filter list. Afterwards it re-lays out and redraws two optional views.
 */
package io.braneren.bepretty_clientes.view.listeners

import android.view.View

import io.braneren.bepretty_clientes.models.CategoryListItem
import io.braneren.bepretty_clientes.models.GenericListItem
import io.braneren.bepretty_clientes.view.adapters.EditableRecyclerAdapter

class RemoveCategorySearchFilterListener(val categoriesFilter: MutableList<GenericListItem>,
                                         val filterView: View?,
                                         val categoriesFilterView: View?) : EditableRecyclerAdapter.OnRemoveListener {
    override fun onRemove(element: GenericListItem?) {
        if (element is CategoryListItem) {
            categoriesFilter.remove(element)
        }

        // The layout and redraw run for every call, even when the element is null or of another
        // type.
        filterView?.requestLayout()
        filterView?.invalidate()

        categoriesFilterView?.requestLayout()
        categoriesFilterView?.invalidate()
    }
}
