package io.braneren.bepretty_clientes.models.requestBuilders

/**
 * What a search looks for; the string is the search's match_type.
 */
enum class MatchType(val matchTypeString: String) {
    VENUE_MATCH_TYPE("venue"),
    SERVICE_MATCH_TYPE("service"),
    CATEGORY_MATCH_TYPE("category")
}
