/*
 * Action of type SUCCESS_VALIDATE_BOOKING that carries the BookingAPI object it reports.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.models.BookingAPI

class SuccessBookingValidation(val bookingApi: BookingAPI) : Action(SUCCESS_VALIDATE_BOOKING)
