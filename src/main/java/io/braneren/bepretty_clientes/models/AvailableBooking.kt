package io.braneren.bepretty_clientes.models

import org.joda.time.DateTime

/**
 * A free slot that can be booked, starting at startTime.
 */
class AvailableBooking(val startTime: DateTime?)
