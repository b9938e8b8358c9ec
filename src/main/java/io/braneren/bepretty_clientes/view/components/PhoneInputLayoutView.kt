/*
 * Wraps the phone field and its error line, so callers read and write the number through
 * phoneInput and switch between the valid and invalid looks.
 */
package io.braneren.bepretty_clientes.view.components

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import io.braneren.bepretty_clientes.R

/**
 * The buyer's phone, asked for before an order is sent.
 */
class PhoneInputLayoutView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private val phoneEditText: EditText
    private val phoneError: TextView

    init {
        View.inflate(context, R.layout.phone_input_layout, this)
        phoneEditText = findViewById(R.id.phone_input)
        phoneError = findViewById(R.id.phone_error)
    }

    /**
     * The getter trims but the setter writes the value unchanged, so surrounding spaces that were
     * set are not read back.
     */
    var phoneInput: String
        get() = phoneEditText.text.toString().trim()
        set(value) = phoneEditText.setText(value)

    fun setValid() {
        phoneError.visibility = View.GONE
        phoneEditText.setTextColor(ContextCompat.getColor(context, R.color.label_blue))
    }

    /**
     * Shows the error line and colours the text; setValid hides the line and restores the blue.
     */
    fun setInvalid() {
        phoneError.visibility = View.VISIBLE
        phoneEditText.setTextColor(ContextCompat.getColor(context, R.color.error_label))
    }

    fun focus() {
        phoneEditText.requestFocus()
    }
}
