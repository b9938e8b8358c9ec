/*
 * Fetches every category from the backend and, on success, saves them through StorageAPI before
 * handing them to the caller's listener. A failure goes to the listener as the RestError,
 * unchanged.
 */
package io.braneren.bepretty_clientes.repositories.impl

import android.content.Context
import io.braneren.bepretty_clientes.models.Category
import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestCallback
import io.braneren.bepretty_clientes.network.RestClient
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.CategoryRepository
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener
import retrofit.client.Response

class CategoryRepositoryImpl : CategoryRepository {

    override fun getCategories(ctx: Context, listener: DataRetrievedListener<List<Category>>) {
        // "limit" is sent as the string "0", as in the neighborhood and venues-in-bounds queries.
        // Only page.elements is passed on, so any paging data in the Page is dropped.
        RestClient(ctx).apiService.categories(mapOf("limit" to "0"), object : RestCallback<Page<Category>>() {
            override fun failure(error: RestError) {
                listener.onFail(error)
            }

            override fun success(page: Page<Category>, response: Response) {
                // Kept for the screens that name categories by id, such as a reward's conditions.
                StorageAPI(ctx).saveCategories(page.elements)
                // The save call comes first, so the listener is notified only after saveCategories
                // has been invoked with the same list.
                listener.onDataRetrieved(page.elements)
            }
        })
    }
}
