/*
 * Action carrying the error message of a failed booking create or update.
 */
package io.braneren.bepretty_clientes.flux.actions

class FailCreateUpdateBooking(val errorMsg: String) : Action(FAIL_CREATE_UPDATE_BOOKING)
