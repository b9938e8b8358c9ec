/*
 * Fetches the unavailable bookings of one venue for a service over a from-to range. It passes the
 * listener those bookings together with the service price, both taken from one response.
 */
package io.braneren.bepretty_clientes.repositories.impl

import android.content.Context

import io.braneren.bepretty_clientes.network.RestCallback
import io.braneren.bepretty_clientes.network.RestClient
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.network.RestService
import io.braneren.bepretty_clientes.repositories.VenueBookingRepository

import org.joda.time.DateTime

import retrofit.client.Response

class VenueBookingRepositoryImpl : VenueBookingRepository {

    override fun fetchData(ctx: Context, venueId: Int, serviceId: Int, date: DateTime, from: String, to: String, includePrice: Boolean, listener: VenueBookingRepository.Listener) {
        // The service id is sent as a string, and from and to are sent exactly as given, so the
        // caller decides their format.
        val query = mapOf("service" to serviceId.toString(), "from" to from, "to" to to)
        RestClient(ctx).apiService.unavailabilities(venueId, query, object : RestCallback<RestService.Unavailabilities>() {
            override fun failure(error: RestError) {
                listener.onFail(error)
            }

            override fun success(unavailabilities: RestService.Unavailabilities, response: Response) {
                // Both values come from the same Unavailabilities object, so they always belong to
                // one request.
                listener.onDataFetched(unavailabilities.unavailable_bookings, unavailabilities.service_price)
            }
        })
    }
}
