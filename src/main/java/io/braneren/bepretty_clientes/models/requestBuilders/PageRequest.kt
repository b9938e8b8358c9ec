package io.braneren.bepretty_clientes.models.requestBuilders

/**
 * Which slice of a list to ask for; a limit of 0 asks for all.
 */
class PageRequest(val limit: Int, val offset: Int) {
    val queryParameters: Map<String, String>
        get() = mapOf("limit" to limit.toString(), "offset" to offset.toString())
}
