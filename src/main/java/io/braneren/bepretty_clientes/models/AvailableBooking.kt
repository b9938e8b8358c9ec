package io.braneren.bepretty_clientes.models

import org.joda.time.DateTime

/**
 * A free slot that can be booked, starting at formatedTimeofDay.
 */
class AvailableBooking(val formatedTimeofDay: DateTime?)
