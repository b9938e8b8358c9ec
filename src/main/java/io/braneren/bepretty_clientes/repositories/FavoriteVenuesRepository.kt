package io.braneren.bepretty_clientes.repositories

import android.content.Context
import io.braneren.bepretty_clientes.models.FavoriteVenue
import io.braneren.bepretty_clientes.models.Venue

/**
 * The user's favourite venues; every listener hears about every change, whichever screen made it.
 */
interface FavoriteVenuesRepository {

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

    fun fetchFavorites(ctx: Context)

    interface Listener {
        fun onFavoritesFetched(favoriteVenues: List<@JvmSuppressWildcards FavoriteVenue>)
        fun onVenueFavorited(venue: Venue)
        fun onVenueUnfavorited(venue: Venue)
        fun onFail(message: String)
    }
}
