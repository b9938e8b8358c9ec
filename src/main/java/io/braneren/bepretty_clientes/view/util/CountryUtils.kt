/*
 * Stores the user's chosen country code under the preferences file and key that Libcomun defines,
 * through one shared instance.
 */
package io.braneren.bepretty_clientes.view.util

import android.content.Context
import io.braneren.bepretty_clientes.util.Libcomun

/**
 * Remembers the country the user chose; Libcomun.getStoredCountryCode reads it back.
 */
class CountryUtils private constructor() {

    companion object {
        private val instance = CountryUtils()

        @JvmStatic
        fun getInstance() = instance
    }

    fun setSelectedCountryCode(context: Context, countryCode: String) {
        // apply writes to disk asynchronously, but a read right afterwards already sees the new
        // value.
        context.getSharedPreferences(Libcomun.COUNTRY_PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(Libcomun.COUNTRY_CODE_KEY, countryCode).apply()
    }
}
