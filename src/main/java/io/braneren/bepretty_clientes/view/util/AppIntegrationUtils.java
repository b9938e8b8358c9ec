package io.braneren.bepretty_clientes.view.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Hands a venue over to other apps: directions, a ride, a call, an SMS or a WhatsApp chat.
 */
public class AppIntegrationUtils {

    private static final String MAPS_PACKAGE = "com.google.android.apps.maps";
    private static final String WHATSAPP_PACKAGE = "com.whatsapp";

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The store's page of the app, in the store app or else in the browser. */
    public static void openOnPlayStore(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** Directions to "lat,lng". */
    public static void openGoogleMaps(String latLng, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latLng));
        intent.setPackage(MAPS_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openWaze(String lat, String lng, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?ll=" + lat + "," + lng + "&navigate=yes")));
    }

    /** A ride from where the user is to the venue, or the app alone if it takes no such link. */
    public static void openUber(String lat, String lng, String name, PackageManager packageManager, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("uber://?action=setPickup&pickup=my_location"
                + "&dropoff[latitude]=" + lat + "&dropoff[longitude]=" + lng + "&dropoff[nickname]=" + Uri.encode(name)));
        if (intent.resolveActivity(packageManager) == null) {
            intent = packageManager.getLaunchIntentForPackage("com.ubercab");
        }
        activity.startActivity(intent);
    }

    /** Opens the dialer with the number; the user places the call. */
    public static void call(Activity activity, String phone) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** A chat with the number, or WhatsApp's own choice of chat when there is no number. */
    public static void sendWhatsappMessage(Activity activity, String phone) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(phone == null ? "whatsapp://send"
                : "whatsapp://send?phone=" + phone.replaceAll("[^0-9]", "")));
        intent.setPackage(WHATSAPP_PACKAGE);
        activity.startActivity(intent);
    }

    public static void sendSms(Activity activity, String phone) {
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
    }
}
