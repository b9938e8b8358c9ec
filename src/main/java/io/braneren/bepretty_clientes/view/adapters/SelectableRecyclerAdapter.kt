package io.braneren.bepretty_clientes.view.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.Filter
import android.widget.Filterable
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.GenericListItem

/**
 * Items to check. A tap checks or unchecks an item in currentSelection, which is changed in place;
 * without multichoice, checking an item unchecks the others. The element layout holds a
 * CheckedTextView with id selectable_element. mItems are the items shown: the filter narrows them
 * within allItems.
 */
open class SelectableRecyclerAdapter(private val elementLayout: Int,
                                     elements: MutableList<GenericListItem>,
                                     private val currentSelection: MutableList<GenericListItem>,
                                     private val multichoice: Boolean)
    : RecyclerView.Adapter<SelectableRecyclerAdapter.ViewHolder>(), Filterable {

    val allItems: MutableList<GenericListItem> = elements
    var mItems: MutableList<GenericListItem> = elements

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(elementLayout, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mItems[position]
        val element = holder.itemView.findViewById<CheckedTextView>(R.id.selectable_element)
        element.text = item.label
        element.isChecked = currentSelection.contains(item)
        holder.itemView.setOnClickListener {
            if (!currentSelection.remove(item)) {
                if (!multichoice) currentSelection.clear()
                currentSelection.add(item)
            }
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = mItems.size

    /**
     * Keeps the items whose label contains the typed text, ignoring case.
     */
    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            val filtered = allItems.filter { it.label.contains(constraint ?: "", true) }
            results.count = filtered.size
            results.values = filtered.toMutableList()
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            mItems = results?.values as? MutableList<GenericListItem> ?: allItems
            notifyDataSetChanged()
        }
    }
}
