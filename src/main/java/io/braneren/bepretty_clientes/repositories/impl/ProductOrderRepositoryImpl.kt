/*
 * Fetches, creates and lists product orders and shipping addresses through the Retrofit 1 API
 * service, and passes each outcome to the caller's listener. Each method builds a RestClient from
 * the Context, starts one asynchronous call and returns at once. The RestCallback then calls
 * either the listener's onFail with the RestError or onSuccess with the parsed reply. No fields
 * hold state between calls, so the methods can be called in any order.
 */
package io.braneren.bepretty_clientes.repositories.impl

import android.content.Context

import io.braneren.bepretty_clientes.models.ProductOrder
import io.braneren.bepretty_clientes.models.ShippingAddress
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.models.requestBuilders.ProductOrderRequest
import io.braneren.bepretty_clientes.models.requestBuilders.ShippingAddressRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestCallback
import io.braneren.bepretty_clientes.network.RestClient
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.ProductOrderRepository

import retrofit.client.Response

class ProductOrderRepositoryImpl : ProductOrderRepository {

    /**
     * Loads one order by its id and hands over the ProductOrder the server sends back.
     */
    override fun getProductOrder(ctx: Context, orderId: Int, listener: ProductOrderRepository.ProductOrderRetrievedListener) {
        val restClient = RestClient(ctx)

        restClient.apiService.getProductOrder(orderId, object : RestCallback<ProductOrder>() {
            override fun failure(error: RestError) {
                listener.onFail(error)
            }

            override fun success(order: ProductOrder, response: Response) {
                listener.onSuccess(order)
            }
        })
    }

    /**
     * Posts the request body and reports the order the server returns. It uses the same listener
     * type as getProductOrder, so a caller can handle a created order and a fetched order with the
     * same code.
     */
    override fun createProductOrder(ctx: Context, productOrderRequest: ProductOrderRequest, listener: ProductOrderRepository.ProductOrderRetrievedListener) {
        val restClient = RestClient(ctx)

        restClient.apiService.createProductOrder(productOrderRequest, object : RestCallback<ProductOrder>() {
            override fun failure(error: RestError) {
                listener.onFail(error)
            }

            override fun success(order: ProductOrder, response: Response) {
                listener.onSuccess(order)
            }
        })
    }

    /**
     * The listener gets the ShippingAddress parsed from the server's reply, not the request it
     * sent.
     */
    override fun addShippingAddress(ctx: Context, shippingAddressRequest: ShippingAddressRequest, listener: ProductOrderRepository.ShippingAddressRetrievedListener) {
        val restClient = RestClient(ctx)

        restClient.apiService.addShippingAddress(shippingAddressRequest, object : RestCallback<ShippingAddress>() {
            override fun failure(error: RestError) {
                listener.onFail(error)
            }

            override fun success(shippingAddress: ShippingAddress, response: Response) {
                listener.onSuccess(shippingAddress)
            }
        })
    }

    override fun userShippingAddresses(ctx: Context, pageRequest: PageRequest, listener: ProductOrderRepository.ShippingAddressesPageRetrievedListener) {
        val restClient = RestClient(ctx)
        // The request's query parameters select the page. The listener receives the whole Page
        // object, not only its items.
        restClient.apiService.userShippingAddresses(pageRequest.queryParameters, object : RestCallback<Page<ShippingAddress>>() {
            override fun failure(error: RestError) {
                listener.onFail(error)
            }

            override fun success(shippingAddressesPage: Page<ShippingAddress>, response: Response) {
                listener.onSuccess(shippingAddressesPage)
            }
        })
    }
}
