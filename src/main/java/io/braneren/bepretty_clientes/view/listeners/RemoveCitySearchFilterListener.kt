/*
 * Handles removal from an editable list by dropping a removed neighborhood item from the shared
 * neighborhood filter list. Afterwards it re-lays out and redraws two optional views.
 */
package io.braneren.bepretty_clientes.view.listeners

import android.view.View

import io.braneren.bepretty_clientes.models.GenericListItem
import io.braneren.bepretty_clientes.models.NeighborhoodListItem
import io.braneren.bepretty_clientes.view.adapters.EditableRecyclerAdapter

class RemoveCitySearchFilterListener(val neighborhoodFilter: MutableList<GenericListItem>,
                                     val filterView: View?,
                                     val cityFilterView: View?) : EditableRecyclerAdapter.OnRemoveListener  {
    override fun onRemove(element: GenericListItem?) {
        if (element is NeighborhoodListItem) {
            neighborhoodFilter.remove(element)
        }
        // Runs for every call, even when nothing was removed, so both views always refresh.
        filterView?.requestLayout()
        filterView?.invalidate()

        cityFilterView?.requestLayout()
        cityFilterView?.invalidate()
    }
}
