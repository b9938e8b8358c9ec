package io.braneren.bepretty_clientes.services.mappers

/**
 * Maps bookings between the backend's forms; the home screen creates one when a booking's detail
 * returns.
 */
class BookingMapper
