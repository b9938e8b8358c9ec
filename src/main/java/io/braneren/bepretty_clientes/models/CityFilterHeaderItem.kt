/*
 * City filter header list item whose type and icon default to 0 and whose label defaults to a
 * fixed text.
 */
package io.braneren.bepretty_clientes.models

class CityFilterHeaderItem(override var type : Int = 0,
                           override var label : String = "Barrio",
                           override var iconResource: Int = 0) : GenericListItem
