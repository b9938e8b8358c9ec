/*
 * Declares the category fetch, which is delivered asynchronously through a DataRetrievedListener
 * that carries a List of Category.
 */
package io.braneren.bepretty_clientes.repositories

import android.content.Context
import io.braneren.bepretty_clientes.models.Category
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener

interface CategoryRepository {
    /** All the treatment categories. */
    fun getCategories(ctx: Context, listener: DataRetrievedListener<List<Category>>)
}
