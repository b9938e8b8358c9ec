/*
 * Action of type SUCCESS_CREATE_UPDATE_BOOKING that carries the resulting BookingAPI object.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.models.BookingAPI

class SuccessCreateOrUpdateBooking(val bookingApi: BookingAPI) : Action(SUCCESS_CREATE_UPDATE_BOOKING)
