/*
 * Fetches one product for a venue, by numeric id or by slug. Both lookups send the venue id and
 * share productCallback, so the listener sees the same success and failure shapes whichever key
 * was used.
 */
package io.braneren.bepretty_clientes.repositories.impl

import android.content.Context

import io.braneren.bepretty_clientes.models.Product
import io.braneren.bepretty_clientes.network.RestCallback
import io.braneren.bepretty_clientes.network.RestClient
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.ProductsRepository

import retrofit.client.Response

/**
 * A product as a venue sells it, looked up by id or by slug; product_variant is the variant asked
 * for (the slug may name one).
 */
class ProductsRepositoryImpl : ProductsRepository {

    override fun getProduct(ctx: Context, productId: Int, venueId: Int, listener: ProductsRepository.ProductRetrievedListener) {
        RestClient(ctx).apiService.product(productId, venueId, productCallback(listener))
    }

    override fun getProductBySlug(ctx: Context, productSlug: String, venueId: Int, listener: ProductsRepository.ProductRetrievedListener) {
        RestClient(ctx).apiService.productBySlug(productSlug, venueId, productCallback(listener))
    }

    /**
     * A fresh callback is built for each request. It forwards the parsed Product or the whole
     * RestError without changing either.
     */
    private fun productCallback(listener: ProductsRepository.ProductRetrievedListener) = object : RestCallback<Product>() {
        override fun failure(error: RestError) {
            listener.onFail(error)
        }

        override fun success(product: Product, response: Response) {
            listener.onSuccess(product)
        }
    }
}
