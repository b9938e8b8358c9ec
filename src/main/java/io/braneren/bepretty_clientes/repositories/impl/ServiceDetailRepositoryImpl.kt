/*
 * Fetches a service's detail for a given venue and splits the combined response for the listener.
 * On success the listener gets the service, venue and providers as three separate arguments. On
 * failure it gets the RestError.
 */
package io.braneren.bepretty_clientes.repositories.impl

import android.content.Context

import io.braneren.bepretty_clientes.network.RestCallback
import io.braneren.bepretty_clientes.network.RestClient
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.network.RestService
import io.braneren.bepretty_clientes.repositories.ServiceDetailRepository

import retrofit.client.Response

class ServiceDetailRepositoryImpl : ServiceDetailRepository {

    override fun fetchServiceDetail(ctx: Context, serviceId: Int, venueId: Int, listener: ServiceDetailRepository.Listener) {
        RestClient(ctx).apiService.serviceDetail(serviceId, venueId, object : RestCallback<RestService.ServiceDetail>() {
            override fun failure(error: RestError) {
                listener.onFail(error)
            }

            override fun success(detail: RestService.ServiceDetail, response: Response) {
                // The ServiceDetail wrapper itself is not handed on; only these three of its
                // fields reach the listener.
                listener.onSuccess(detail.service, detail.venue, detail.providers)
            }
        })
    }
}
