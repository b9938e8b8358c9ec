/*
 * Holds search criteria and turns them into a flat map of string query parameters.
 * SearchRequestBuilder makes a base request with only search text, limit and offset; callers then
 * set the optional fields directly, and queryParameters reads them each time it is called. Null
 * fields are left out of the map, list fields are sent comma-joined, and matchType decides which
 * list fills the shared id key and which type-only flags are sent.
 */
package io.braneren.bepretty_clientes.models.requestBuilders

import java.io.Serializable

data class SearchRequest(
    var search: String = "",
    var limit: Int,
    var offset: Int,
    var matchType: MatchType? = null,
    var userLat: Double? = null,
    var userLng:Double? = null,
    var sortBy: SortBy? = null,
    var discountTypeId: Int? = null,

    //venue only
    var isIndependent: Boolean? = null,

    //category only
    var isRoot: Boolean? = null,

    var neighborhoods: List<String>? = null,
    var venueIds: List<Int>? = null,
    var serviceIds: List<Int>? = null,
    var categoryIds: List<Int>? = null

): Serializable {

    fun queryParameters(): Map<String, String> {
        // Search, limit and offset are always sent, so an unset search goes out as an empty
        // string.
        val map = mutableMapOf(
            "search" to this.search.toString(),
            "limit" to this.limit.toString(),
            "offset" to this.offset.toString()
        )
        if (userLat != null) {
            map["user_lat"] = this.userLat.toString()
        }
        if (userLng != null) {
            map["user_lng"] = this.userLng.toString()
        }
        if(sortBy != null){
            map["order_by"] = this.sortBy!!.sortByString
        }

        if(this.discountTypeId != null){
            map["discounts"] = this.discountTypeId.toString()
        }

        if(this.neighborhoods != null){
            // An empty list still adds the key, with an empty value.
            map["neighborhood"] = neighborhoods!!.joinToString(",")
        }

        // The meaning of id follows the match type: a service match with serviceIds [3, 7] and
        // venueIds [2] gives id=3,7 and venue=2, while a venue match sends venueIds as id.
        // isIndependent and isRoot are sent only for their own match type, and any other match
        // type adds just match_type.
        matchType?.let {
            map["match_type"] = it.matchTypeString
            when (it) {
                MatchType.VENUE_MATCH_TYPE -> {

                    venueIds?.let { venueIds ->
                        map["id"] = venueIds.joinToString(",")
                    }

                    categoryIds?.let { categoryIds ->
                        map["categories"] = categoryIds.joinToString(",")
                    }

                    isIndependent?.let {
                        map["is_independent"] = it.toString()
                    }
                }

                MatchType.SERVICE_MATCH_TYPE -> {

                    serviceIds?.let { serviceIds ->
                        map["id"] = serviceIds.joinToString(",")
                    }

                    venueIds?.let { venueIds ->
                        map["venue"] = venueIds.joinToString(",")
                    }

                    categoryIds?.let { categoryIds ->
                        map["categories"] = categoryIds.joinToString(",")
                    }
                }

                MatchType.CATEGORY_MATCH_TYPE -> {
                    categoryIds?.let { categoryIds ->
                        map["id"] = categoryIds.joinToString(",")
                    }

                    isRoot?.let {
                        map["is_root"] = it.toString()
                    }
                }

                else -> {
                }

            }
        }
        return map
    }
    class SearchRequestBuilder() {
        fun createSearchRequest(
            search: String = "",
            limit: Int,
            offset: Int
        ): SearchRequest {
            return SearchRequest(search, limit, offset)
        }

        /**
         * Search is left empty here, and only paging is copied from the page request.
         */
        fun createSearchRequest(pageRequest: PageRequest): SearchRequest{
            return SearchRequest("", pageRequest.limit, pageRequest.offset)
        }
    }
}
