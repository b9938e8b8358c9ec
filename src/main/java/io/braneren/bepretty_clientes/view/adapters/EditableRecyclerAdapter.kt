/*
 * Turns GenericListItem rows into one of two inflated layouts, picked by the item's type.
 * getItemViewType maps type HEADER to headerLayout and any other type to elementLayout.
 * onBindViewHolder then wires the button that layout must contain. The adapter never changes items
 * itself: removal is left to onRemoveListener, and the list is redrawn after it returns.
 */
package io.braneren.bepretty_clientes.view.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.GenericListItem

/**
 * A list headed by its header item (type 0), whose add button runs onAddClickListener; every other
 * item has a remove button, which hands the item to onRemoveListener and redraws the list.
 */
class EditableRecyclerAdapter(private val headerLayout: Int,
                              private val elementLayout: Int,
                              private val items: MutableList<GenericListItem>,
                              private val onAddClickListener: View.OnClickListener,
                              private val onRemoveListener: OnRemoveListener) : RecyclerView.Adapter<EditableRecyclerAdapter.ViewHolder>() {

    /**
     * Called with the tapped item before the redraw, so items should already reflect the removal
     * when onRemove returns.
     */
    interface OnRemoveListener {
        fun onRemove(element: GenericListItem?)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Any type other than HEADER is drawn as an element, not only ELEMENT; for example, an item of
     * type 5 gets elementLayout.
     */
    override fun getItemViewType(position: Int) = if (items[position].type == HEADER) HEADER else ELEMENT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(if (viewType == HEADER) headerLayout else elementLayout, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // Both layouts need a TextView with id editable_label.
        holder.itemView.findViewById<TextView>(R.id.editable_label).text = item.label
        if (item.type == HEADER) {
            holder.itemView.findViewById<View>(R.id.editable_add).setOnClickListener(onAddClickListener)
        } else {
            // The lambda captures item, not position; rebinding a recycled holder replaces it with
            // a listener for the new item.
            holder.itemView.findViewById<View>(R.id.editable_remove).setOnClickListener {
                onRemoveListener.onRemove(item)
                // A full redraw, because the adapter cannot tell where the listener removed the
                // item, or whether it did.
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount() = items.size

    companion object {
        /**
         * Compared with GenericListItem.type, so a header item must carry type 0.
         */
        const val HEADER = 0
        const val ELEMENT = 1
    }
}
