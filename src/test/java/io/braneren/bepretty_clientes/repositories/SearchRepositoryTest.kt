/*
 * Exercises both search entry points of the search repository: one takes its filters as separate
 * arguments and the other takes a SearchRequest. Results come back as SearchObject values. The
 * tests cast them, or check them, against the service or venue subtype that the match type asks
 * for.
 */
package io.braneren.bepretty_clientes.repositories

import io.braneren.bepretty_clientes.models.SearchObject
import io.braneren.bepretty_clientes.models.SearchObjectService
import io.braneren.bepretty_clientes.models.SearchObjectVenue
import io.braneren.bepretty_clientes.models.requestBuilders.MatchType
import io.braneren.bepretty_clientes.models.requestBuilders.SearchRequest
import io.braneren.bepretty_clientes.models.requestBuilders.SortBy
import io.braneren.bepretty_clientes.repositories.impl.SearchRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchRepositoryTest : BackendTest() {

    private val repo = SearchRepositoryImpl()

    @Test
    fun servicesByTextCategoryAndNeighbourhood() {
        val found = await<List<SearchObject>> { reply ->
            repo.searchByMatchType(ctx, "service", "MANICURE", "-rating", 0, 10, listOf(2), listOf("nunoa")) { reply(it) }
        }
        // single() throws unless exactly one result is left, so this line also checks that the
        // text, category and neighbourhood filters narrowed the search.
        val service = found.single() as SearchObjectService
        assertEquals("Manicure permanente", service.name)
        assertEquals("Uñas Ñuñoa Studio", service.extraInfoService.venueName)
    }

    @Test
    fun venuesOfAPromotionByRating() {
        val request = SearchRequest(limit = 5, offset = 0, matchType = MatchType.VENUE_MATCH_TYPE, sortBy = SortBy.RATING, discountTypeId = 1)
        val found = await<List<SearchObject>> { reply -> repo.search(ctx, request) { reply(it) } }
        assertTrue(found.all { it is SearchObjectVenue })
        assertEquals(listOf("Salón Bella Providencia", "Depilación Las Condes", "Peluquería Macul Estilo"), found.map { it.name })
    }
}
