/*
 * Retrofit interface for four HTTP calls, each void and answering through the Callback passed
 * last. Three put a customer id into the path, identifyDevice accepting a null one; the push event
 * call carries only its body.
 */
package io.braneren.bepretty_clientes.util.analytics.services

import io.braneren.bepretty_clientes.util.analytics.Properties
import retrofit.Callback
import retrofit.http.Body
import retrofit.http.POST
import retrofit.http.PUT
import retrofit.http.Path

/**
 * Customer.io's track API.
 */
interface CustomerIORestService {

    @PUT("/api/v1/customers/{id}")
    fun identify(@Path("id") id: String, @Body properties: Properties, cb: Callback<Any>)

    @POST("/api/v1/customers/{id}/events")
    fun track(@Path("id") id: String, @Body event: CustomerIOEvent, cb: Callback<Any>)

    @PUT("/api/v1/customers/{id}/devices")
    fun identifyDevice(@Path("id") id: String?, @Body device: Properties, cb: Callback<Any>)

    @POST("/push/events")
    fun trackPushNotification(@Body properties: Properties, cb: Callback<Any>)
}
