/*
 * City record whose equality and hash rest only on id, so its name and neighborhoods never affect
 * set or map lookups.
 */
package io.braneren.bepretty_clientes.models

import java.io.Serializable

class City(var id: Int,
           var name: String) : Serializable {
    var neighborhoods: MutableList<Neighborhood> = mutableListOf()

    override fun equals(other: Any?): Boolean {
        return other is City && id == other.id
    }

    override fun hashCode(): Int = id
}
