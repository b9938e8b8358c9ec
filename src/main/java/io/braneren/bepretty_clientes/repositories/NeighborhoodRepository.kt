/*
 * Fetches neighbourhoods through a DataRetrievedListener. Unlike FiltersRepository, it yields
 * Neighborhood models and not plain names.
 */
package io.braneren.bepretty_clientes.repositories

import android.content.Context
import io.braneren.bepretty_clientes.models.Neighborhood
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener

interface NeighborhoodRepository {
    /** All the neighbourhoods of the user's country. */
    fun getNeighborhoods(ctx: Context, listener: DataRetrievedListener<List<Neighborhood>>)
}
