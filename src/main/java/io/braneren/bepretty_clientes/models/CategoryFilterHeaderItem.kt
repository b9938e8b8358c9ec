/*
 * List header item for a category filter; the one-argument constructor sets both type and icon to
 * 0.
 */
package io.braneren.bepretty_clientes.models

class CategoryFilterHeaderItem(override var type : Int = 0,
                               override var label : String,
                               override var iconResource: Int = 0) : GenericListItem {

    constructor(label: String) : this(0, label, 0)
}
