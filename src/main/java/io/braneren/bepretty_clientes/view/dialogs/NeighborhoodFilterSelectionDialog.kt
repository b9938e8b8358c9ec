/*
 * Wraps each neighbourhood from the repository as a NeighborhoodListItem, in the repository's
 * order, and returns the picks through its own OnDoneListener. The title's string resource is read
 * from the configuration of the stored country code when the dialog is constructed. Unlike the
 * city dialog, it keeps no state and saves nothing itself.
 */
package io.braneren.bepretty_clientes.view.dialogs

import android.content.Context
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.models.GenericListItem
import io.braneren.bepretty_clientes.models.Neighborhood
import io.braneren.bepretty_clientes.models.NeighborhoodListItem
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.impl.NeighborhoodRepositoryImpl
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener
import io.braneren.bepretty_clientes.util.Libcomun

/**
 * Picks neighbourhoods of the user's country, titled with the name the country gives them.
 */
class NeighborhoodFilterSelectionDialog(context: Context,
                                        currentSelection: List<GenericListItem>,
                                        multichoice: Boolean,
                                        private val listener: OnDoneListener)
    : FilterSelectionDialog(context, currentSelection, multichoice,
        context.getString(CountryConfigurationFactory.get(Libcomun.getStoredCountryCode(context)).neighborhoodNameResource)) {

    interface OnDoneListener {
        fun done(selectedItems: List<GenericListItem>)
    }

    override fun loadChoices(ctx: Context, listener: DataRetrievedListener<List<GenericListItem>>) {
        NeighborhoodRepositoryImpl().getNeighborhoods(ctx, object : DataRetrievedListener<List<Neighborhood>> {
            // No filtering is done here, so every neighbourhood is offered, including those
            // without a city. A failure passes through unchanged, so the base dialog reports it
            // and closes.
            override fun onDataRetrieved(data: List<Neighborhood>) = listener.onDataRetrieved(data.map { NeighborhoodListItem(it) })
            override fun onFail(restError: RestError?) = listener.onFail(restError)
        })
    }

    override fun onDone(selection: List<GenericListItem>) = listener.done(selection)
}
