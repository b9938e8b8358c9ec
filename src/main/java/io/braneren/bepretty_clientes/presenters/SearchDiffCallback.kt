/*
 * Tells DiffUtil how two lists of nullable search results differ. Rows match by equality or by id,
 * and contents are judged by the same test.
 */
package io.braneren.bepretty_clientes.presenters

import android.support.v7.util.DiffUtil
import io.braneren.bepretty_clientes.models.SearchObject

class SearchDiffCallback(val oldSearchObjects: List<SearchObject?>, val newSearchObjects: List<SearchObject?>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldSearchObjects.size
    }

    override fun getNewListSize(): Int {
        return newSearchObjects.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

        // The method returns false only when both equality and id differ. Two null placeholders
        // match because null equals null and both null-safe ids are null.
        if (oldSearchObjects[oldItemPosition] != newSearchObjects[newItemPosition]
                && oldSearchObjects[oldItemPosition]?.id != newSearchObjects[newItemPosition]?.id) {
            return false
        }

        return true
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        //you can return particular field for changed item.
        return areItemsTheSame(oldItemPosition, newItemPosition)
    }

}
