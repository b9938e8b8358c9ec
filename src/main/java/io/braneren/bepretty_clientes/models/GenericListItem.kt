package io.braneren.bepretty_clientes.models

import java.io.Serializable

/**
 * A row of the filter lists: a header (type 0) or an element.
 */
interface GenericListItem : Serializable {
    var type: Int
    var label: String
    var iconResource: Int
}
