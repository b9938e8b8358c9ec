/*
 * Shows the stored country's name and flag and opens a dialog listing COUNTRIES. Choosing a
 * different country stores it, tracks it in analytics, updates the button and tells
 * onCountrySelectedListener with the chosen code.
 */
package io.braneren.bepretty_clientes.view.components

import android.content.Context
import android.support.v7.app.AlertDialog
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.ButterKnife
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.view.util.CountryUtils

/**
 * Shows the chosen country and lets the user choose another one.
 */
class SelectCountryButton(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * init binds these views before calling showCountry, which writes to both.
     */
    lateinit var countryName: TextView
    lateinit var countryFlag: ImageView

    /** Told when the user picks a country other than the current one. */
    var onCountrySelectedListener: ((String) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.select_country_button, this, true)
        ButterKnife.bind(this)
        // On creation the button shows the country code that is already stored.
        showCountry(Libcomun.getStoredCountryCode(context))
    }

    fun openCountrySelectionDialog() {
        // The names are built in the order of COUNTRIES, so the index of the tapped item maps back
        // to its code through COUNTRIES[which].
        val names = COUNTRIES.map { context.getString(CountryConfigurationFactory.get(it).countryNameResource) }
        AlertDialog.Builder(context)
            .setTitle(R.string.select_country)
            .setItems(names.toTypedArray()) { _, which ->
                val code = COUNTRIES[which]
                // Choosing the country that is already stored does nothing: nothing is stored or
                // tracked, and the listener is not called.
                if (code != Libcomun.getStoredCountryCode(context)) {
                    // The code is stored before the listener runs, so a listener that reads the
                    // stored country sees the new one.
                    CountryUtils.getInstance().setSelectedCountryCode(context, code)
                    Analytics.getInstance().trackSelectCountry(code)
                    showCountry(code)
                    onCountrySelectedListener?.invoke(code)
                }
            }
            .show()
    }

    private fun showCountry(code: String) {
        countryName.setText(CountryConfigurationFactory.get(code).countryNameResource)
        // Any code other than CO or BR shows flag_cl.
        countryFlag.setImageResource(when (code) {
            "CO" -> R.drawable.flag_co
            "BR" -> R.drawable.flag_br
            else -> R.drawable.flag_cl
        })
    }

    companion object {
        /**
         * The order of this list is the order of the dialog's items.
         */
        val COUNTRIES = listOf("CL", "CO", "BR")
    }
}
