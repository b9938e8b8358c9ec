package io.braneren.bepretty_clientes.models

/**
 * A city element of the city choice.
 */
class CityListItem(val city: City) : FilterListItem() {
    override var label: String
        get() = city.name
        set(value) { city.name = value }

    override fun equals(other: Any?) = other is CityListItem && other.city == city

    override fun hashCode() = city.id
}
