/*
 * Subclasses supply loadChoices and onDone, and may swap the adapter. show opens the dialog at
 * once with a loader and then asks loadChoices for the rows. When data arrives it hides the
 * loader, builds the adapter over a copy of the choices and the shared selection list, and only
 * then wires the filter box. Because the adapter and the Done button share one selection list, the
 * checks made in the list are what onDone receives. Cancel just closes the dialog.
 */
package io.braneren.bepretty_clientes.view.dialogs

import android.content.Context
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.GenericListItem
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.view.adapters.SelectableRecyclerAdapter

/**
 * A dialog listing the choices it loads, checked where they are in the current selection, with a
 * box that filters them by name. Done hands the checked choices on; a failed load shows the error
 * and closes the dialog.
 */
abstract class FilterSelectionDialog(private val context: Context,
                                     currentSelection: List<GenericListItem>,
                                     private val multichoice: Boolean,
                                     private val title: String) {

    // A copy, because callers pass a view of their own list, which changes when they add the picks.
    private val selection = currentSelection.toMutableList()

    /**
     * The result arrives through the listener. Until one of its two calls comes, the loader stays
     * visible and the list has no adapter.
     */
    protected abstract fun loadChoices(ctx: Context, listener: DataRetrievedListener<List<GenericListItem>>)

    protected abstract fun onDone(selection: List<GenericListItem>)

    protected open fun createAdapter(choices: MutableList<GenericListItem>, selection: MutableList<GenericListItem>, multichoice: Boolean) =
        SelectableRecyclerAdapter(R.layout.selectable_list_element, choices, selection, multichoice)

    fun show() {
        val view = LayoutInflater.from(context).inflate(R.layout.selection_dialog, null)
        val list = view.findViewById<RecyclerView>(R.id.selection_list)
        val loader = view.findViewById<View>(R.id.selection_loader)
        list.layoutManager = LinearLayoutManager(context)
        val dialog = AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.selection_done) { _, _ -> onDone(selection) }
                .setNegativeButton(R.string.selection_cancel, null)
                .show()
        // Loading starts after the dialog is shown, so the dialog value already exists when onFail
        // needs to dismiss it.
        loadChoices(context, object : DataRetrievedListener<List<GenericListItem>> {
            override fun onDataRetrieved(data: List<GenericListItem>) {
                loader.visibility = View.GONE
                // The choices are copied into a new mutable list. selection is passed itself, not
                // a copy, so checking a row changes the very list that the Done button hands to
                // onDone.
                val adapter = createAdapter(data.toMutableList(), selection, multichoice)
                list.adapter = adapter
                // The filter box is hooked up only once data exists, so text typed earlier filters
                // nothing until the next edit. Each edit filters by the whole current text.
                view.findViewById<EditText>(R.id.selection_filter).addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(text: Editable) = adapter.filter.filter(text)
                    override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}
                })
            }

            override fun onFail(restError: RestError?) {
                Libcomun.toast(context, restError?.message ?: context.getString(R.string.selection_load_error))
                dialog.dismiss()
            }
        })
    }
}
