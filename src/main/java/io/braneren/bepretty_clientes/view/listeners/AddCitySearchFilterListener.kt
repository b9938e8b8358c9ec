/*
 * Opens a neighborhood selection dialog on click and merges the chosen neighborhoods into a
 * caller-owned filter list, mutated in place. The dialog gets the list minus its first entry. Its
 * done callback retypes each chosen neighborhood item as an element and skips those whose name is
 * already listed. It appends the rest in selection order, then asks the RecyclerView's adapter to
 * redraw everything.
 */
package io.braneren.bepretty_clientes.view.listeners

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import io.braneren.bepretty_clientes.models.GenericListItem
import io.braneren.bepretty_clientes.models.NeighborhoodListItem
import io.braneren.bepretty_clientes.view.adapters.EditableRecyclerAdapter
import io.braneren.bepretty_clientes.view.dialogs.NeighborhoodFilterSelectionDialog

/**
 * Lets the user pick neighborhoods in a dialog, then appends those not already listed, matched by
 * name, as elements, not headers.
 */
class AddCitySearchFilterListener(val context: Context,
                               val editableListElements: MutableList<GenericListItem>,
                               val filtersView: RecyclerView?) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The first list element is left out of the selection
        NeighborhoodFilterSelectionDialog(context, editableListElements.subList(1, editableListElements.size), true, object : NeighborhoodFilterSelectionDialog.OnDoneListener {
            override fun done(selectedItems: List<GenericListItem>) {
                val elements = mutableListOf<GenericListItem>()

                selectedItems.forEach {
                    if (it is NeighborhoodListItem) {
                        // Retyping precedes the duplicate test, so skipped items are changed as
                        // well.
                        it.mType = EditableRecyclerAdapter.ELEMENT

                        if (checkElemCanBeAdded(it.mNeighborhood.name)) {
                            elements.add(it)
                        }
                    }
                }

                editableListElements.addAll(elements)

                filtersView?.adapter?.notifyDataSetChanged()
            }

            private fun checkElemCanBeAdded(neighName: String): Boolean {
                editableListElements.forEach {
                    // The match is on exact, case-sensitive name equality; items of other types
                    // are ignored.
                    if (it is NeighborhoodListItem && neighName == it.mNeighborhood.name) {
                        return false
                    }
                }

                return true
            }

        }).show()
    }
}
