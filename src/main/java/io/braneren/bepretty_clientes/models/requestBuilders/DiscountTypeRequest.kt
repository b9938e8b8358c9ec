/*
 * Holds paging values and filters with fixed defaults for a discount-type query and renders them
 * as query parameters; the nested builder sets only limit and offset.
 */
package io.braneren.bepretty_clientes.models.requestBuilders

import java.io.Serializable

data class DiscountTypeRequest(
    var limit: Int,
    var offset: Int,
    var available_on_platforms__contains: String = "tecitaly",
    var is_benefit: Boolean = false,
    var is_active: Boolean = true
) : Serializable {
    /**
     * Every value is converted with toString, so limit 20 and offset 40 with the defaults give
     * "20", "40", "false" for is_benefit, "true" for is_active, plus the platform default.
     */
    fun queryParameters() : Map<String, String>{
        return mapOf("limit" to limit.toString(),
        "offset" to offset.toString(),
        "available_on_platforms__contains" to available_on_platforms__contains.toString(),
        "is_benefit" to is_benefit.toString(),
        "is_active" to is_active.toString())
    }

    class DiscountTypeRequestBuilder {

        fun createDiscountTypeRequest(limit: Int, offset: Int) : DiscountTypeRequest{
            return DiscountTypeRequest(limit, offset)
        }

        fun createDiscountTypeRequest(pageRequest: PageRequest) : DiscountTypeRequest{
            return DiscountTypeRequest(pageRequest.limit, pageRequest.offset)
        }

    }

}
