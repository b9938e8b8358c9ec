/*
 * Fetches venues and a venue's contents: venues inside map bounds, top picks, one venue's info,
 * and pages of its services and products. The two list fetches share venuesCallback, which unwraps
 * a page to its elements, and the others build their own callbacks. Every failure is reported as
 * the error's message and numeric code rather than as the RestError.
 */
package io.braneren.bepretty_clientes.repositories.impl

import android.content.Context

import io.braneren.bepretty_clientes.models.Product
import io.braneren.bepretty_clientes.models.Service
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestCallback
import io.braneren.bepretty_clientes.network.RestClient
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.VenuesRepository

import retrofit.client.Response

class VenuesRepositoryImpl : VenuesRepository {

    /**
     * The venues of a category inside the map's visible bounds; category 0 means any.
     */
    override fun fetchVenueListWithBoundaries(ctx: Context, categoryId: Int, southwestLatitude: Double, southwestLongitude: Double,
                                              northeastLatitude: Double, northeastLongitude: Double, cb: VenuesRepository.VenuesListCallback) {
        // Coordinates are sent as Double.toString text, so -33.45 becomes "-33.45". The map is
        // mutable so that a category can still be added.
        val query = mutableMapOf(
            "sw_lat" to southwestLatitude.toString(), "sw_lng" to southwestLongitude.toString(),
            "ne_lat" to northeastLatitude.toString(), "ne_lng" to northeastLongitude.toString(), "limit" to "0")
        // For example, categoryId 5 adds category=5 to the four bounds and the limit. categoryId 0
        // sends those five keys alone.
        if (categoryId != 0) query["category"] = categoryId.toString()
        RestClient(ctx).apiService.venuesInBounds(query, venuesCallback(cb))
    }

    override fun fetchVenueTopPicks(ctx: Context, cb: VenuesRepository.VenuesListCallback) {
        // Top picks take no parameters and arrive through the same callback as the bounds query.
        RestClient(ctx).apiService.venueTopPicks(venuesCallback(cb))
    }

    override fun fetchVenueInfo(ctx: Context, venueId: Int, cb: VenuesRepository.VenueCallback) {
        RestClient(ctx).apiService.venue(venueId, object : RestCallback<Venue>() {
            override fun failure(error: RestError) {
                cb.onError(error.message, error.code)
            }

            override fun success(venue: Venue, response: Response) {
                // The venue's options are passed next to the venue, read from the same object.
                cb.onDataFetched(venue, venue.options)
            }
        })
    }

    override fun fetchVenueServices(ctx: Context, venueId: Int, page: PageRequest, cb: VenuesRepository.ServicePageCallback) {
        // Services and products both come back as whole pages whose paging is set by the
        // PageRequest. Their callbacks differ only in the element type.
        RestClient(ctx).apiService.venueServices(venueId, page.queryParameters, object : RestCallback<Page<Service>>() {
            override fun failure(error: RestError) {
                cb.onError(error.message, error.code)
            }

            override fun success(services: Page<Service>, response: Response) {
                cb.onDataFetched(services)
            }
        })
    }

    override fun fetchVenueProducts(ctx: Context, venueId: Int, page: PageRequest, cb: VenuesRepository.ProductPageCallback) {
        RestClient(ctx).apiService.venueProducts(venueId, page.queryParameters, object : RestCallback<Page<Product>>() {
            override fun failure(error: RestError) {
                cb.onError(error.message, error.code)
            }

            override fun success(products: Page<Product>, response: Response) {
                cb.onDataFetched(products)
            }
        })
    }

    /**
     * A new callback is made per call. Only the page's elements reach cb, and failures keep the
     * message and code separate.
     */
    private fun venuesCallback(cb: VenuesRepository.VenuesListCallback) = object : RestCallback<Page<Venue>>() {
        override fun failure(error: RestError) {
            cb.onError(error.message, error.code)
        }

        override fun success(venues: Page<Venue>, response: Response) {
            cb.onDataFetched(venues.elements)
        }
    }
}
