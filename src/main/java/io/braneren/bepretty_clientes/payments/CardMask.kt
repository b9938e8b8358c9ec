package io.braneren.bepretty_clientes.payments

/**
 * Hides all but the last four digits of a card number: "4111111111111111" gives
 * "************1111". A null number stays null.
 */
fun maskCard(number: String?): String? =
    number?.let { "*".repeat(maxOf(0, it.length - 4)) + it.takeLast(4) }
