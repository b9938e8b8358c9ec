/*
 * Opens a category selection dialog on click and merges the chosen categories into a caller-owned
 * filter list, mutated in place. The dialog gets the list minus its first entry, plus the main
 * category. Its done callback retypes each chosen category item as an element and drops those
 * whose id is already listed. It appends the rest in selection order, then refreshes the
 * RecyclerView.
 */
package io.braneren.bepretty_clientes.view.listeners

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import io.braneren.bepretty_clientes.models.Category
import io.braneren.bepretty_clientes.models.CategoryListItem
import io.braneren.bepretty_clientes.models.GenericListItem
import io.braneren.bepretty_clientes.view.adapters.EditableRecyclerAdapter
import io.braneren.bepretty_clientes.view.dialogs.CategoryFilterSelectionDialog

/**
 * Lets the user pick categories in a dialog, then appends to editableListElements those not
 * already listed, matched by category id, as elements, not headers.
 */
class AddCategorySearchFilterListener(val context: Context,
                                      val editableListElements: MutableList<GenericListItem>,
                                      val mainCategorySelected: Category?,
                                      val filtersView: RecyclerView?) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The first list element is left out of the selection
        CategoryFilterSelectionDialog(context, this.editableListElements.subList(1, this.editableListElements.size), mainCategorySelected, true, object : CategoryFilterSelectionDialog.OnDoneListener {
            override fun done(selectedItems: List<GenericListItem>) {
                val elements = mutableListOf<GenericListItem>()

                selectedItems.forEach {
                    if (it is CategoryListItem) {
                        // The type is set before the duplicate test, so items that get rejected
                        // are retyped too.
                        it.mType = EditableRecyclerAdapter.ELEMENT

                        if (checkElemCanBeAdded(it.mCategory.id)) {
                            elements.add(it)
                        }

                    }
                }

                editableListElements.addAll(elements)

                // Refreshes the whole list; nothing happens if the view or its adapter is null.
                filtersView?.adapter?.notifyDataSetChanged()
            }

            private fun checkElemCanBeAdded(categoryID: Int?): Boolean {
                editableListElements.forEach {
                    // Ids are nullable, and a null id matches any listed category whose id is also
                    // null.
                    if (it is CategoryListItem && categoryID == it.mCategory.id) {
                        return false
                    }
                }

                return true
            }

        }).show()
    }
}
