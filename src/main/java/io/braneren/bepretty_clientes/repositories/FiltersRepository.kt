/*
 * Returns neighbourhood names for a country code directly, not through a listener.
 */
package io.braneren.bepretty_clientes.repositories

import android.content.Context

interface FiltersRepository {
    fun getNeighborhoods(ctx: Context, countryCode: String, filteredNeighborhoodNames: List<String>?): List<String>
}
