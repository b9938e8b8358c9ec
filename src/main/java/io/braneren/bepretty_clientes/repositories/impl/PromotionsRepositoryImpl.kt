/*
 * Fetches promotion discount types, either as a page or as a single type by slug, and hands the
 * result to a listener. The page call uses the Retrofit 1 client and RestCallback, so it reports
 * errors through onFail with a RestError. The single lookup uses the Retrofit 2 client, whose
 * Callback reports errors through onError with a message and a status code. Both calls run
 * asynchronously and build their own client.
 */
package io.braneren.bepretty_clientes.repositories.impl

import android.content.Context

import io.braneren.bepretty_clientes.models.DiscountType
import io.braneren.bepretty_clientes.models.requestBuilders.DiscountTypeRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestCallback
import io.braneren.bepretty_clientes.network.RestClient
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.network.retrofit2.RestClient as RestClient2
import io.braneren.bepretty_clientes.repositories.PromotionsRepository

import retrofit.client.Response
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response as Retrofit2Response

class PromotionsRepositoryImpl : PromotionsRepository {

    override fun discountTypes(ctx: Context, discountTypeRequest: DiscountTypeRequest, listener: PromotionsRepository.DiscountTypesPageRetrievedListener) {
        val restClient = RestClient(ctx)
        // The request object supplies its filter fields as query parameters. The listener receives
        // the whole Page.
        restClient.apiService.discountTypes(discountTypeRequest.queryParameters(), object : RestCallback<Page<DiscountType>>() {
            override fun failure(error: RestError) {
                listener.onFail(error)
            }

            override fun success(discountTypesPage: Page<DiscountType>, response: Response) {
                listener.onSuccess(discountTypesPage)
            }
        })
    }

    override fun discountType(ctx: Context, discountTypeSlug: String, listener: PromotionsRepository.DiscountTypeRetrievedListener) {
        // With the Retrofit 2 client, errors arrive as a text message and a code rather than as a
        // RestError.
        val restClient = RestClient2(ctx)
        restClient.apiService.discountType(discountTypeSlug).enqueue(object : Callback<DiscountType> {
            // Retrofit2 sends every HTTP reply here, error statuses included. Only a non-null body
            // reaches onSuccess; any other reply (e.g. 404 for an unknown slug) goes to onError.
            override fun onResponse(call: Call<DiscountType>, response: Retrofit2Response<DiscountType>) {
                response.body()?.let {
                    listener.onSuccess(it)
                } ?: listener.onError(response.message(), response.code())
            }
            // Connection and conversion failures have no HTTP status, so code 0 marks them, along
            // with a fixed Spanish message about the connection.
            override fun onFailure(call: Call<DiscountType>, t: Throwable) {
                listener.onError("Error con la conexión", 0)
            }
        })
    }
}
