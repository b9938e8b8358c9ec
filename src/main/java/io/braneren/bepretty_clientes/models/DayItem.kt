package io.braneren.bepretty_clientes.models

import org.joda.time.DateTime

/**
 * One day of the booking calendar. A closed day is before today and cannot be picked; a full
 * day had no free slot.
 */
class DayItem(val rawDate: DateTime, var isClosed: Boolean) {
    var isSelected = false
    var isFull = false
}
