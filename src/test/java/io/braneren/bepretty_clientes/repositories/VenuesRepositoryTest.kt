/*
 * Checks the venue repository's reads against the backend. These cover venues inside a box and of
 * one category, the top picks, one venue's options and schedule, and paged services and products.
 * Each call gets a callback whose onError fails the test and whose onDataFetched hands its data to
 * await. The venues helper builds that callback once for the list reads.
 */
package io.braneren.bepretty_clientes.repositories

import io.braneren.bepretty_clientes.models.Product
import io.braneren.bepretty_clientes.models.Service
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.models.VenueOptions
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.repositories.impl.VenuesRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class VenuesRepositoryTest : BackendTest() {

    private val repo = VenuesRepositoryImpl()

    /**
     * start receives the callback built here and must pass it to the repository as its last
     * argument, as each caller does with it.
     */
    private fun venues(start: (VenuesRepository.VenuesListCallback) -> Unit) = await<List<Venue>> { reply ->
        start(object : VenuesRepository.VenuesListCallback {
            override fun onError(error_message: String, error_code: Int) = fail(error_message)
            override fun onDataFetched(venues: List<Venue>) = reply(venues)
        })
    }

    @Test
    fun venuesInBoundsOfACategory() {
        val spas = venues { repo.fetchVenueListWithBoundaries(ctx, 5, -33.47, -70.62, -33.38, -70.55, it) }
        // The names are compared as an ordered list, so the order the backend returns them in is
        // part of the check.
        assertEquals(listOf("Spa Vitacura Zen", "Centro Estético Ñuñoa"), spas.map { it.name })
    }

    @Test
    fun topPicksAreTheBestRated() {
        val picks = venues { repo.fetchVenueTopPicks(ctx, it) }
        // The ratings are compared in order, so this also checks that the picks come sorted from
        // the best rated down.
        assertEquals(listOf(4.9f, 4.8f, 4.7f, 4.6f), picks.map { it.ratingDecimal })
    }

    @Test
    fun venueInfoCarriesOptionsAndSchedule() {
        val (venue, options) = await<Pair<Venue, VenueOptions>> { reply ->
            repo.fetchVenueInfo(ctx, 2, object : VenuesRepository.VenueCallback {
                override fun onError(error_message: String, error_code: Int) = fail(error_message)
                override fun onDataFetched(venue: Venue, venueOptions: VenueOptions) = reply(venue to venueOptions)
            })
        }
        assertTrue(options.allowLocalPayment)
        assertFalse(options.allowPayUPayments)
        assertEquals("10:00", venue.weeklySchedule.monday_start_hour)
        assertNull(venue.weeklySchedule.sunday_start_hour)
    }

    @Test
    fun servicesComePagedWithTheirDiscount() {
        val page = await<Page<Service>> { reply ->
            repo.fetchVenueServices(ctx, 1, PageRequest(2, 0), object : VenuesRepository.ServicePageCallback {
                override fun onError(error_message: String, error_code: Int) = fail(error_message)
                override fun onDataFetched(services: Page<Service>) = reply(services)
            })
        }
        assertEquals(2, page.elements.size)
        // Two elements plus a further page mean the venue has more services than this first page
        // holds.
        assertTrue(page.hasNextPage())
        // discountedPrice is nullable, and the !! requires the first service to carry a discounted
        // price.
        assertEquals(12792.0, page.elements[0].discountedPrice!!.amount, 0.0)
    }

    @Test
    fun productsShowTheirFirstActiveVariant() {
        val page = await<Page<Product>> { reply ->
            repo.fetchVenueProducts(ctx, 1, PageRequest(10, 0), object : VenuesRepository.ProductPageCallback {
                override fun onError(error_message: String, error_code: Int) = fail(error_message)
                override fun onDataFetched(productPage: Page<Product>) = reply(productPage)
            })
        }
        assertEquals(listOf("Shampoo Reparador", "Esmalte Semipermanente"), page.elements.map { it.name })
        // productVariant is the variant that the test name calls the first active one.
        assertEquals("250 ml", page.elements[0].productVariant.name)
    }
}
