package io.braneren.bepretty_clientes.util;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class Libcomun {

    public static final String COUNTRY_PREFERENCES = "country";
    public static final String COUNTRY_CODE_KEY = "country_code";
    public static final String DEFAULT_COUNTRY_CODE = "CL";

    /**
     * The country the user chose, or the default country when none was chosen yet.
     */
    public static String getStoredCountryCode(Context context) {
        return context.getSharedPreferences(COUNTRY_PREFERENCES, Context.MODE_PRIVATE)
                .getString(COUNTRY_CODE_KEY, DEFAULT_COUNTRY_CODE);
    }

    /**
     * Money without decimals and with dots between thousands, e.g. 15000.0 gives "$15.000".
     */
    public static String moneyFormat(double amount) {
        DecimalFormat format = new DecimalFormat("$#,##0", new DecimalFormatSymbols(new Locale("es", "CL")));
        return format.format(amount);
    }

    /**
     * A distance in meters as shown to the user: "850 m" below a kilometer, "1,2 km" above.
     */
    public static String distanceFormatted(float meters) {
        if (meters < 1000) {
            return Math.round(meters) + " m";
        }
        return new DecimalFormat("0.#", new DecimalFormatSymbols(new Locale("es", "CL"))).format(meters / 1000) + " km";
    }

    public static void bpSnackbarStandard(Activity activity, View anchor, String message, int duration) {
        Snackbar.make(anchor, message, duration == 0 ? Snackbar.LENGTH_LONG : duration).show();
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
