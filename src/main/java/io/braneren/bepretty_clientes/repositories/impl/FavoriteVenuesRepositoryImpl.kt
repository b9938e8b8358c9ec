/*
 * Fetches favorite venues and broadcasts the outcome to every registered listener rather than to a
 * caller-supplied one. Listeners live in a companion-object list, so all instances share the
 * registrations and each registration lasts until it is removed. A listener must be added before
 * fetchFavorites is called in order to hear that call's result.
 */
package io.braneren.bepretty_clientes.repositories.impl

import android.content.Context

import io.braneren.bepretty_clientes.models.FavoriteVenue
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestCallback
import io.braneren.bepretty_clientes.network.RestClient
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.FavoriteVenuesRepository

import retrofit.client.Response

class FavoriteVenuesRepositoryImpl : FavoriteVenuesRepository {

    companion object {
        /**
         * This is shared static state, and a listener that is never removed stays referenced here.
         * A listener added twice is called twice, and remove drops only its first entry.
         */
        private val listeners = mutableListOf<FavoriteVenuesRepository.Listener>()
    }

    override fun addListener(listener: FavoriteVenuesRepository.Listener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: FavoriteVenuesRepository.Listener) {
        listeners.remove(listener)
    }

    override fun fetchFavorites(ctx: Context) {
        RestClient(ctx).apiService.favorites(object : RestCallback<Page<FavoriteVenue>>() {
            override fun failure(error: RestError) {
                // The loop runs over a toList() copy, so a listener can add or remove listeners
                // inside its callback without breaking the iteration. Failures pass on only the
                // error message.
                listeners.toList().forEach { it.onFail(error.message) }
            }

            override fun success(favorites: Page<FavoriteVenue>, response: Response) {
                listeners.toList().forEach { it.onFavoritesFetched(favorites.elements) }
            }
        })
    }
}
