/*
 * Extensions over lists: two keep only items of one subtype with a non-null payload and map them
 * to category ids or neighborhood names; concat joins two lists.
 */
package io.braneren.bepretty_clientes

import io.braneren.bepretty_clientes.models.CategoryListItem
import io.braneren.bepretty_clientes.models.GenericListItem
import io.braneren.bepretty_clientes.models.NeighborhoodListItem

fun List<GenericListItem>.getCategoryIds(): List<Int> =
        filter { it is CategoryListItem && it.mCategory != null }
                .map { (it as CategoryListItem).mCategory.id }

fun List<GenericListItem>.getNeighborhoodNames(): List<String> =
        filter { it is NeighborhoodListItem && it.mNeighborhood != null }
                .map { (it as NeighborhoodListItem).mNeighborhood.name }


/**
 * Neither input changes; e.g. [1,2].concat([3]) gives [1,2,3].
 */
fun <T> List<T>.concat(otherList: List<T>): List<T> {
    val tmp: MutableList<T> = this.toMutableList()
    tmp.addAll(otherList)

    return tmp.toList()
}
