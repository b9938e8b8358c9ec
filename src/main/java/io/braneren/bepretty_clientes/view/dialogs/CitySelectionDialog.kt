/*
 * Builds the city choices from the neighbourhood list, since each neighbourhood carries its city.
 * The chosen city is stored in preferences, keyed by the stored country code. The constructor
 * reads that same stored city to pre-check it, and only one city can be chosen. After saving,
 * onDone posts a SelectedCityUpdated notification with the city id as a string.
 */
package io.braneren.bepretty_clientes.view.dialogs

import android.content.Context
import io.braneren.bepretty_clientes.NotificationCenter
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.City
import io.braneren.bepretty_clientes.models.CityListItem
import io.braneren.bepretty_clientes.models.GenericListItem
import io.braneren.bepretty_clientes.models.Neighborhood
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.impl.NeighborhoodRepositoryImpl
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.util.Utils
import io.braneren.bepretty_clientes.view.adapters.CitiesAdapter

/**
 * Picks the city whose neighbourhoods searches use when no neighbourhood is chosen; a city is also
 * found by the name of one of its neighbourhoods.
 */
class CitySelectionDialog(private val context: Context) :
    FilterSelectionDialog(context, listOfNotNull(storedCity(context)?.let { CityListItem(it) }), false, context.getString(R.string.city)) {

    override fun loadChoices(ctx: Context, listener: DataRetrievedListener<List<GenericListItem>>) {
        NeighborhoodRepositoryImpl().getNeighborhoods(ctx, object : DataRetrievedListener<List<Neighborhood>> {
            override fun onDataRetrieved(data: List<Neighborhood>) {
                // Neighbourhoods without a city are skipped. The rest are grouped by city id, and
                // each group becomes a new City made from its first member's id and name, holding
                // every neighbourhood of the group. For example, three neighbourhoods in city 4
                // and one in city 7 give two cities, with three and one neighbourhoods.
                val cities = data.filter { it.city != null }.groupBy { it.city!!.id }.values.map { neighborhoods ->
                    City(neighborhoods[0].city!!.id, neighborhoods[0].city!!.name).apply { this.neighborhoods.addAll(neighborhoods) }
                }
                listener.onDataRetrieved(cities.map { CityListItem(it) })
            }

            override fun onFail(restError: RestError?) = listener.onFail(restError)
        })
    }

    // Replaces the base class's SelectableRecyclerAdapter with CitiesAdapter, keeping the same row
    // layout.
    override fun createAdapter(choices: MutableList<GenericListItem>, selection: MutableList<GenericListItem>, multichoice: Boolean) =
        CitiesAdapter(R.layout.selectable_list_element, choices, selection, multichoice)

    /**
     * Keeps the chosen city for the stored country and tells whoever listens.
     */
    override fun onDone(selection: List<GenericListItem>) {
        // With nothing chosen, or a row that is not a CityListItem, nothing is saved or posted.
        val city = (selection.firstOrNull() as? CityListItem)?.city ?: return
        Utils.saveObjectToPreference(context, Libcomun.getStoredCountryCode(context), SELECTED_CITY, city)
        NotificationCenter.postNotification(context, NotificationCenter.NotificationType.SelectedCityUpdated,
            hashMapOf("city_id" to city.id.toString()))
    }

    companion object {
        const val SELECTED_CITY = "SELECTED_CITY"

        /**
         * Reads with the same country code and key that onDone writes, so each country keeps its
         * own city. It is null when none is stored, and then nothing is pre-checked.
         */
        private fun storedCity(context: Context) =
            Utils.loadObjectFromPreference(context, Libcomun.getStoredCountryCode(context), SELECTED_CITY, City::class.java)
    }
}
