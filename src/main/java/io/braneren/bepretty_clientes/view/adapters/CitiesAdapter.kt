/*
 * Filters a city picker list by a text query. performFiltering scans allItems and keeps city
 * entries whose name, or any neighbourhood name, contains the query, ignoring case. publishResults
 * then swaps the result into mItems and refreshes the list.
 */
package io.braneren.bepretty_clientes.view.adapters

import android.widget.Filter
import io.braneren.bepretty_clientes.models.CityListItem
import io.braneren.bepretty_clientes.models.GenericListItem
import java.util.ArrayList

class CitiesAdapter(elementLayout: Int, elements: MutableList<GenericListItem>, currentSelection: MutableList<GenericListItem>, multiplechoice: Boolean)
    : SelectableRecyclerAdapter(elementLayout, elements, currentSelection, multiplechoice) {

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun publishResults(constraint: CharSequence, results: Filter.FilterResults?) {
                if (results?.values != null) {
                    mItems = results.values as MutableList<GenericListItem>
                } else {
                    // With no result values, the full list is restored.
                    mItems = allItems
                }
                notifyDataSetChanged()
            }
            override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
                val results = Filter.FilterResults()
                val filteredList = ArrayList<GenericListItem>()
                for (genericItem in allItems) {
                    // Items that are not CityListItem are dropped from every filtered result.
                    if (genericItem is CityListItem) {
                        val city = genericItem.city
                        // An empty query matches every name, so all city items are kept.
                        val nameMatchesFilter = city.name.contains(constraint, true)
                        // A city named "Centro" still matches "palm" if one of its neighbourhoods
                        // is "Palmas".
                        val hasNeighbourhoodMatchingToFilter= city.neighborhoods.filter { it.name.contains(constraint, true) }.isNotEmpty()
                        if (nameMatchesFilter || hasNeighbourhoodMatchingToFilter) {
                            filteredList.add(genericItem)
                        }
                    }
                }
                results.count = filteredList.size
                results.values = filteredList
                return results
            }
        }
    }
}
