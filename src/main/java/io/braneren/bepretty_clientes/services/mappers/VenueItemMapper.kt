/*
 * Turns search results and venues into VenueItem rows for lists. Both public methods go through
 * the private venueItem builder. Only search results can get a distance, since venueToVenueItem
 * passes no user location.
 */
package io.braneren.bepretty_clientes.services.mappers

import android.content.Context
import android.location.Location
import io.braneren.bepretty_clientes.LocationService
import io.braneren.bepretty_clientes.models.Coordinate
import io.braneren.bepretty_clientes.models.SearchObject
import io.braneren.bepretty_clientes.models.SearchObjectVenue
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.models.VenueItem
import io.braneren.bepretty_clientes.util.Libcomun

class VenueItemMapper {

    /**
     * Venue results become venue items, with their distance from the user when the user's
     * location is known. A null entry (a list's loading placeholder) stays null; results of other
     * kinds are left out.
     */
    fun searchObjectToVenueItems(ctx: Context?, searchObjects: List<SearchObject?>?): List<VenueItem?> {
        // Without a context no location is requested, so no item gets a distance. The same happens
        // when the location service yields null.
        val userLocation = ctx?.let { LocationService.getInstance().getUserLocation(it) }
        // Null entries pass the filter, so placeholders keep their list positions. The cast cannot
        // fail because only nulls and SearchObjectVenue remain. For example, [venue, product,
        // null] gives [item, null].
        return searchObjects.orEmpty().filter { it == null || it is SearchObjectVenue }.map { searchObject ->
            (searchObject as SearchObjectVenue?)?.let {
                val info = it.extraInfoVenue
                venueItem(it.id, it.name, info.address, info.ratingDecimal, info.mainImage, info.resourceUri,
                        Coordinate(info.geolat, info.geolng), userLocation)
            }
        }
    }

    fun venueToVenueItem(venues: List<Venue>): List<VenueItem> =
            venues.map { venueItem(it.id, it.name, it.address, it.ratingDecimal, it.mainImage, it.resourceUri, it.coordinate, null) }

    private fun venueItem(id: Int, name: String?, address: String?, rating: Float, imageUrl: String?, uriResource: String?,
                          coordinate: Coordinate, userLocation: Location?): VenueItem {
        val item = VenueItem()
        item.id = id.toString()
        item.name = name
        item.address = address
        // Math.round on a Float rounds half up to a whole number, so 4.5 gives 5 and 4.4 gives 4.
        item.rating = Math.round(rating)
        item.imageUrl = imageUrl
        item.setUriResource(uriResource)
        item.coordinate = coordinate
        // A distance needs both a user location and coordinates that hasCoordinates accepts.
        // Otherwise distance is left as VenueItem sets it.
        if (userLocation != null && coordinate.hasCoordinates()) {
            // An empty provider name is enough here, because this Location only carries the
            // coordinates for distanceTo.
            val location = Location("")
            location.latitude = coordinate.lat
            location.longitude = coordinate.lng
            // distanceTo returns meters, so 1234 m is formatted as "1,2 km" and 850 m as "850 m".
            item.distance = Libcomun.distanceFormatted(userLocation.distanceTo(location))
        }
        return item
    }
}
