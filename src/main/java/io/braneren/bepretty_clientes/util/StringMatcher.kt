/*
 * Maps a string to an integer by testing it against the registered regex patterns in insertion
 * order. It returns -1 when no pattern matches the whole string.
 */
package io.braneren.bepretty_clientes.util

import java.util.regex.Pattern

class StringMatcher {
    private val urlMap = LinkedHashMap<Pattern, Int>()

    fun addPattern(p: Pattern, matchValue: Int) {
        urlMap[p] = matchValue
    }

    fun match(str: String): Int {
        var matchValue = -1
        // The loop does not stop at the first hit, so the last-added matching pattern decides the
        // result.
        for (entry in urlMap.entries) {
            if (entry.key.matcher(str).matches()) {
                matchValue = entry.value
            }
        }
        return matchValue
    }
}
