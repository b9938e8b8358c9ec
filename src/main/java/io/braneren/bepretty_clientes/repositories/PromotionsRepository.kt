/*
 * Declares two promotion lookups: a page of discount types filtered by a DiscountTypeRequest, and
 * a single discount type by its slug.
 */
package io.braneren.bepretty_clientes.repositories

import android.content.Context
import io.braneren.bepretty_clientes.models.DiscountType
import io.braneren.bepretty_clientes.models.requestBuilders.DiscountTypeRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestError

interface PromotionsRepository {

    fun discountTypes(ctx: Context, discountTypeRequest: DiscountTypeRequest, listener: DiscountTypesPageRetrievedListener)

    fun discountType(ctx: Context, discountTypeSlug: String, listener: DiscountTypeRetrievedListener)

    interface DiscountTypesPageRetrievedListener {
        fun onSuccess(discountTypes: Page<DiscountType>)
        fun onFail(error: RestError)
    }

    interface DiscountTypeRetrievedListener {
        fun onSuccess(discountType: DiscountType)
        /**
         * Unlike the page listener, a single-item failure arrives as a message with a nullable
         * numeric code, not as a RestError.
         */
        fun onError(error_message: String, error_code: Int?)
    }
}
