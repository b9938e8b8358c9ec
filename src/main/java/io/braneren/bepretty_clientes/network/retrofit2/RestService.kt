/*
 * Declares three backend endpoints as Retrofit 2 calls. Each method returns a Call that does
 * nothing until the caller executes or enqueues it.
 */
package io.braneren.bepretty_clientes.network.retrofit2

import io.braneren.bepretty_clientes.models.DiscountType
import io.braneren.bepretty_clientes.models.requestBuilders.RegisterDeviceRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The calls of the app's backend made through Retrofit 2.
 */
interface RestService {

    /**
     * The slug fills the {slug} path segment, so a discount type is looked up by its slug and not
     * by a numeric id.
     */
    @GET("api/v1/discount_types/{slug}/")
    fun discountType(@Path("slug") slug: String): Call<DiscountType>

    @POST("api/v1/devices/")
    fun registerDevice(@Body request: RegisterDeviceRequest): Call<Void>

    /**
     * The device token is put straight into the path. Void means no response body is read.
     */
    @DELETE("api/v1/devices/{token}/")
    fun deleteDevice(@Path("token") token: String): Call<Void>
}
