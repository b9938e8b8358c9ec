package io.braneren.bepretty_clientes

/**
 * Switches and ids shared by the whole app.
 */
object SharedConstants {
    /** The search screen offers the filters drawer. */
    const val hasSearchFilters = true

    /** The order receipt suggests the top venues too. */
    const val hasTopVenuesSuggestions = true

    /** The project that push tokens are requested for. */
    const val SENDER_ID = "sender-id"
}
