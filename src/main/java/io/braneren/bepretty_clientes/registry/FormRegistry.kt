package io.braneren.bepretty_clientes.registry

import io.braneren.bepretty_clientes.view.FormView

/**
 * Holds one set of forms per key. A form may sit under several keys at once, and adding the same
 * form twice under one key keeps it once.
 */
object FormRegistry {

    val formsMap: MutableMap<String, MutableSet<FormView>> = mutableMapOf()

    /**
     * Validates all forms for a specific key.
     *
     * @param key The registry key you want to validate
     * @return true if all forms for the key are valid, or there is no form for the specified key, false otherwise
     */
    fun validate(key: String): Boolean {
        formsMap[key]?.apply {
            // Because && short-circuits, forms after the first invalid one are not validated. An
            // empty set gives true.
            return fold(true) { result, current -> result && current.validate() }
        }
        return true
    }

    /**
     * Adds a {@link FormView} to the registry under the specified key.
     *
     * @param key   The registry key
     * @param form  The {@link FormView} object
     */
    fun add(key: String, form: FormView) {
        val regForm = formsMap[key]
        if (regForm == null) {
            // The set for a key is created on its first add. Later adds reuse it.
            formsMap[key] = mutableSetOf()
            formsMap[key]!!.add(form)
        } else {
            regForm.add(form)
        }
    }

    /**
     * Removes all forms from a key.
     *
     * @param key The registry key
     */
    fun remove(key: String) {
        formsMap.remove(key)
    }

    /**
     * Removes a form from all keys.
     *
     * @param form The [FormView] to remove
     */
    fun remove(form: FormView) {
        // Keys whose sets become empty stay in the map. For those keys validate returns true and
        // submit returns an empty map rather than null.
        formsMap.keys.forEach {
            remove(it, form)
        }
    }

    /**
     * Removes a form from a key.
     *
     * @param key   The registry key
     * @param form  The form to be removed
     */
    fun remove(key: String, form: FormView) {
        formsMap[key]?.remove(form)
    }

    /**
     * Submits all forms registered under a key. And returns a {@link MutableMap} with the
     * submit results as key -> value pairs.
     *
     * @param key The key registered for the {@link FormView} objects we want to submit
     * @return A {@link MutableMap} with the forms result or {@code null} if no forms are found at the given key
     */
    fun submit(key: String): MutableMap<String, Any>? {
        formsMap[key]?.apply {
            val result: MutableMap<String, Any> = mutableMapOf()
            forEach { formView ->
                val submitResult = formView.submit()
                submitResult?.apply {
                    // Results are merged in insertion order, so a key returned by a later form
                    // overwrites the same key from an earlier one. Forms returning null add
                    // nothing.
                    result.putAll(submitResult)
                }
            }
            return result
        }
        return null
    }
}
