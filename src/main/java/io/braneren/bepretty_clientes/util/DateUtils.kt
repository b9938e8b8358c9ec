package io.braneren.bepretty_clientes.util

import android.content.Context
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

object DateUtils {

    /**
     * A backend date ("2018-12-31" or "2018-12-31T23:59:59-03:00") as the user's country writes
     * it, e.g. "31-12-2018" in Chile. The day is the one written, whatever the device's time zone.
     */
    fun getFormattedDate(ctx: Context, date: String?): String {
        val locale = CountryConfigurationFactory.get(Libcomun.getStoredCountryCode(ctx)).getLocale()
        return DateTime.parse(date).toLocalDate().toString(DateTimeFormat.mediumDate().withLocale(locale))
    }
}
