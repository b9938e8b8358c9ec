package io.braneren.bepretty_clientes.application

/**
 * How an ordered product reaches the buyer; the string is the delivery's method and the
 * FormRegistry key of the address form.
 */
enum class DeliveryMethod(val deliveryMethodString: String) {
    DELIVER_AT_LOCATION("deliver_at_location"),
    PICK_UP_AT_VENUE("pick_up_at_venue")
}
