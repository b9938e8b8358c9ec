/*
 * Fetches one product of a venue by numeric id or by slug. Both lookups report through
 * ProductRetrievedListener with either a Product or a RestError.
 */
package io.braneren.bepretty_clientes.repositories

import android.content.Context
import io.braneren.bepretty_clientes.models.Product
import io.braneren.bepretty_clientes.network.RestError

interface ProductsRepository {

    fun getProduct(ctx: Context, productId: Int, venueId: Int, listener: ProductRetrievedListener)

    fun getProductBySlug(ctx: Context, productSlug: String, venueId: Int, listener: ProductRetrievedListener)

    interface ProductRetrievedListener {
        fun onSuccess(product: Product)
        fun onFail(error: RestError)
    }
}
