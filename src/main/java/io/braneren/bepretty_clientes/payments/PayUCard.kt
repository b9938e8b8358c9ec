/*
 * Groups a card's number, holder name, payer id, expiry and method, all as non-null values.
 */
package io.braneren.bepretty_clientes.payments

class PayUCard(
        val number: String,
        val nameCard: String,
        val payerId: String,
        val expirationMonth: Int,
        val expirationYear: Int,
        val method: String
)
