package io.braneren.bepretty_clientes.repositories

import android.content.Context
import io.braneren.bepretty_clientes.models.BeautyProvider
import io.braneren.bepretty_clientes.models.Service
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.network.RestError

/**
 * A service of a venue, with the venue and the providers who can perform it.
 */
interface ServiceDetailRepository {

    fun fetchServiceDetail(ctx: Context, serviceId: Int, venueId: Int, listener: Listener)

    interface Listener {
        fun onSuccess(service: Service, venue: Venue, providers: List<BeautyProvider>)
        fun onFail(error: RestError)
    }
}
