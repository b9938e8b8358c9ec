/*
 * Declares the product order calls: fetching an order by id, creating one from a request, adding a
 * shipping address, and listing the user's addresses page by page. Each listener receives either
 * the model or a RestError.
 */
package io.braneren.bepretty_clientes.repositories

import android.content.Context
import io.braneren.bepretty_clientes.models.ProductOrder
import io.braneren.bepretty_clientes.models.ShippingAddress
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.models.requestBuilders.ProductOrderRequest
import io.braneren.bepretty_clientes.models.requestBuilders.ShippingAddressRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestError

interface ProductOrderRepository {

    fun getProductOrder(ctx: Context, orderId: Int, listener: ProductOrderRetrievedListener)

    /**
     * Creation reports through the same ProductOrderRetrievedListener as lookup, so a new order
     * and a fetched one are handled alike.
     */
    fun createProductOrder(ctx: Context, productOrderRequest: ProductOrderRequest, listener: ProductOrderRetrievedListener)

    /**
     * Success carries a ShippingAddress model and not the request that was sent.
     */
    fun addShippingAddress(ctx: Context, shippingAddressRequest: ShippingAddressRequest, listener: ShippingAddressRetrievedListener)

    /**
     * The PageRequest chooses which page of addresses arrives, and the listener gets a Page of
     * ShippingAddress.
     */
    fun userShippingAddresses(ctx: Context, pageRequest: PageRequest, listener: ShippingAddressesPageRetrievedListener)

    interface ProductOrderRetrievedListener {
        fun onSuccess(productOrder: ProductOrder)
        fun onFail(error: RestError)
    }

    interface ShippingAddressRetrievedListener {
        fun onSuccess(shippingAddress: ShippingAddress)
        fun onFail(error: RestError)
    }

    interface ShippingAddressesPageRetrievedListener {
        fun onSuccess(shippingAddresses: Page<ShippingAddress>)
        fun onFail(restError: RestError)
    }
}
