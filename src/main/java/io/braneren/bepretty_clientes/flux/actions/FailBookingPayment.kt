/*
 * Action carrying the error message of a failed booking payment.
 */
package io.braneren.bepretty_clientes.flux.actions

class FailBookingPayment(val errorMsg: String) : Action(FAIL_BOOKING_PAYMENT)
