package io.braneren.bepretty_clientes.presenters

import java.util.regex.Pattern

/**
 * The web paths a link can open, in English and in the countries' languages. A slug never is all
 * digits, so an id and a slug of the same place never both match.
 */
enum class LinkPattern(regex: String) {
    HOME("/?"),
    VENUES("/venues/\\d+/?"),
    CENTROS("/centros/\\d+/?"),
    SERVICE("/venues/\\d+/services/\\d+/?"),
    SERVICIOS("/centros/\\d+/servicios/\\d+/?"),
    BRANCH("/link(/.*)?"),
    PRODUCTS("/venues/\\d+/products/\\d+/?"),
    PRODUTOS("/centros/\\d+/produtos/\\d+/?"),
    PRODUCT_SLUG("/venues/\\d+/products/$SLUG/?"),
    PRODUTOS_SLUG("/centros/\\d+/produtos/$SLUG/?"),
    BOOKINGS("/users/[^/]+/bookings/\\d+/?"),
    RESERVAS("/usuario/[^/]+/reservas/\\d+/?"),
    BOOKING_DETAIL("/users/[^/]+/bookings/[^/]+/detail/\\d+/?"),
    RESERVA_DETALLE("/usuario/[^/]+/reservas/[^/]+/detalle/\\d+/?"),
    PROMOTION_DETAIL("/promotions/$SLUG/?"),
    PROMOCION_DETALLE("/promociones/$SLUG/?"),
    PROMOTIONS("/promotions/?"),
    PROMOCIONES("/promociones/?");

    val pattern: Pattern = Pattern.compile(regex)
}

private const val SLUG = "[A-Za-z0-9-]*[A-Za-z-][A-Za-z0-9-]*"
