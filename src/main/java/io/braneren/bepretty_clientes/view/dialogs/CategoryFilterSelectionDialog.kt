/*
 * Supplies FilterSelectionDialog with the categories from the category repository and passes the
 * picks back through its own OnDoneListener. The base class shows the dialog, calls loadChoices
 * for the rows, and calls onDone with the checked items when Done is pressed.
 */
package io.braneren.bepretty_clientes.view.dialogs

import android.content.Context
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.Category
import io.braneren.bepretty_clientes.models.CategoryListItem
import io.braneren.bepretty_clientes.models.GenericListItem
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.impl.CategoryRepositoryImpl
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener

/**
 * Picks treatment categories. The screen's main category is always searched, so it is not offered.
 */
class CategoryFilterSelectionDialog(context: Context,
                                    currentSelection: List<GenericListItem>,
                                    private val mainCategory: Category?,
                                    multichoice: Boolean,
                                    private val listener: OnDoneListener)
    : FilterSelectionDialog(context, currentSelection, multichoice, context.getString(R.string.select_treatments)) {

    interface OnDoneListener {
        fun done(selectedItems: List<GenericListItem>)
    }

    override fun loadChoices(ctx: Context, listener: DataRetrievedListener<List<GenericListItem>>) {
        CategoryRepositoryImpl().getCategories(ctx, object : DataRetrievedListener<List<Category>> {
            // Whichever category equals mainCategory by == is dropped, so a null mainCategory
            // drops nothing. The rest are wrapped as CategoryListItem in the repository's order.
            override fun onDataRetrieved(data: List<Category>) =
                    listener.onDataRetrieved(data.filter { it != mainCategory }.map { CategoryListItem(it) })
            // A failure is passed on unchanged, so the base dialog shows its error and closes.
            override fun onFail(restError: RestError?) = listener.onFail(restError)
        })
    }

    override fun onDone(selection: List<GenericListItem>) = listener.done(selection)
}
