/*
 * Checks FormRegistry's static map of forms grouped by key. The Form class records whether
 * validate was called. clear() empties formsMap after each test because the registry outlives each
 * test instance.
 */
package io.braneren.bepretty_clientes.registry

import io.braneren.bepretty_clientes.view.FormView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FormRegistryTest {

    private class Form(val valid: Boolean, val data: Map<String, Any>?) : FormView {
        var validated = false
        override fun validate(): Boolean { validated = true; return valid }
        override fun submit(): Map<String, Any>? = data
    }

    @After
    fun clear() = FormRegistry.formsMap.clear()

    @Test
    fun validateNeedsEveryFormOfTheKeyValid() {
        // A key with no forms validates as true.
        assertTrue(FormRegistry.validate("payu"))
        val invalid = Form(false, null)
        val later = Form(true, null)
        FormRegistry.add("payu", invalid)
        FormRegistry.add("payu", later)
        assertFalse(FormRegistry.validate("payu"))
        // Validation stops at the first invalid form in adding order, so the form added after it
        // is never asked.
        assertFalse(later.validated)

        FormRegistry.remove(invalid)
        assertTrue(FormRegistry.validate("payu"))
    }

    @Test
    fun submitMergesTheFormsOfTheKey() {
        // Submitting a key with no forms gives null.
        assertNull(FormRegistry.submit("payu"))
        FormRegistry.add("payu", Form(true, mapOf("cvv" to "123", "card_type" to "VISA")))
        FormRegistry.add("payu", Form(true, null))
        FormRegistry.add("payu", Form(true, mapOf("card_type" to "MASTERCARD")))
        // Maps merge in adding order. A null submission is skipped, and a later value wins for a
        // repeated key, so card_type ends as MASTERCARD.
        assertEquals(mapOf("cvv" to "123", "card_type" to "MASTERCARD"), FormRegistry.submit("payu"))
    }
}
