/*
 * Returns the neighborhood names a filter should offer: the caller's list when it is non-empty,
 * otherwise the names of the City stored in preferences under the country code and the
 * SELECTED_CITY key.
 */
package io.braneren.bepretty_clientes.repositories.impl

import android.content.Context

import io.braneren.bepretty_clientes.models.City
import io.braneren.bepretty_clientes.repositories.FiltersRepository
import io.braneren.bepretty_clientes.util.Utils

class FiltersRepositoryImpl : FiltersRepository {
    override fun getNeighborhoods(ctx: Context, countryCode: String, filteredNeighborhoodNames: List<String>?): List<String> {
        var neighborhoods = listOf<String>()
        val city = Utils.loadObjectFromPreference(ctx, countryCode, "SELECTED_CITY", City::class.java)
        if (filteredNeighborhoodNames == null || filteredNeighborhoodNames.isEmpty()) {
            // No saved city, or one whose id is 0, gives an empty list.
            if (city != null && city.id != 0) {
                neighborhoods = city.neighborhoods.map { it.name }
            }
        } else {
            neighborhoods = filteredNeighborhoodNames
        }
        return neighborhoods
    }
}
