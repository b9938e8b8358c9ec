package io.braneren.bepretty_clientes.models

import java.io.Serializable

/**
 * The card a booking is paid with, sent with the booking when one is chosen.
 */
class BookingCard : Serializable
