package io.braneren.bepretty_clientes.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;

import com.google.gson.Gson;

import io.braneren.bepretty_clientes.models.storage.StorageAPI;
import io.braneren.bepretty_clientes.network.CustomCookieManager;
import io.sentry.Sentry;

public class Utils {

    /**
     * An object saved as JSON in the country's preferences, or null when there is none.
     */
    public static <T> T loadObjectFromPreference(Context context, String countryCode, String key, Class<T> type) {
        String json = context.getSharedPreferences(countryCode, Context.MODE_PRIVATE).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static void saveObjectToPreference(Context context, String countryCode, String key, Object object) {
        context.getSharedPreferences(countryCode, Context.MODE_PRIVATE).edit().putString(key, new Gson().toJson(object)).apply();
    }

    /**
     * Tags the errors reported from now on with the country the user is in.
     */
    public static void setEnvironment(String countryCode) {
        Sentry.getContext().addTag("country", countryCode);
    }

    /**
     * Forgets the user and the backend session.
     */
    public static void logout(Context context) {
        new StorageAPI(context).deleteUser();
        new CustomCookieManager(context).getCookieStore().removeAll();
    }

    public static float dipToPixels(Context context, float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Scales a bitmap to fit within the given size, keeping its proportions.
     */
    public static Bitmap scaleBitmapAndKeepRatio(Bitmap bitmap, int maxHeight, int maxWidth) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
