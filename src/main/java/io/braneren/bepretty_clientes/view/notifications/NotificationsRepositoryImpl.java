/*
 * Registers and deletes this device's push token with the backend, creates the notification
 * channel and reports the app install. Each backend call is started from an AsyncTask whose body
 * only enqueues a Retrofit call, so the request itself and its result logging happen in Retrofit's
 * callback, not in doInBackground. Errors are caught and logged and never reach the caller.
 * reportInstall first checks Google Play services and may show a resolution dialog or finish the
 * given activity instead of reporting.
 */
package io.braneren.bepretty_clientes.view.notifications;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import io.braneren.bepretty_clientes.models.requestBuilders.RegisterDeviceRequest;
import io.braneren.bepretty_clientes.network.LemmonetAPI;
import io.braneren.bepretty_clientes.network.retrofit2.RestClient;
import io.braneren.bepretty_clientes.repositories.NotificationsRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsRepositoryImpl implements NotificationsRepository {

    /*
     * Constants
     */
    public static String NOTIFICATIONS_DEFAULT_CHANNEL = "default";

    /*
     * Private properties
     */
    private static final String TAG = "NotificationsRepo";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /*
     * Public methods
     */

    /**
     * Initialise the command and call to the API to register the installation
     */
    @Override
    public void register(Application app, String fcmToken) {
        // Any exception raised while creating or starting the task is printed and dropped, so
        // callers get no sign that registration did not start.
        try {
            registerInBackground(app, fcmToken);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Calls to the API to register the installation
     */
    private void registerInBackground(final Application app, final String fcmToken) {
        // doInBackground returns right after enqueueing; its String result is always null and
        // onPostExecute does nothing with it.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // The token goes to the Facebook app-events logger before the backend call, so
                    // it is set there even if the backend request later fails.
                    AppEventsLogger.setPushNotificationsRegistrationId(fcmToken);
                    AppEventsLogger.activateApp(app);
                    RegisterDeviceRequest request = new RegisterDeviceRequest(fcmToken, "Tec Italy Android", "1.1.1");
                    RestClient restClient = new RestClient(app);
                    // enqueue runs the request asynchronously and reports through the callback, so
                    // this try block only catches errors from building the client or the call, not
                    // network failures.
                    restClient.getApiService().registerDevice(request).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            // Responses with a non-2xx status still arrive in onResponse, so
                            // isSuccessful decides which message is logged; transport errors go to
                            // onFailure instead.
                            Log.d(TAG, response.isSuccessful() ? "Success register device" : "Failure register device");
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            Log.d(TAG, "Failure register device");
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.d(TAG, "Failure register device");
                }

                return null;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * Calls to the API to delete the installation
     */
    @Override
    public void unregister(final Context context, final String fcmToken) {
        // Follows the same enqueue-from-AsyncTask pattern as registerInBackground, but there is no
        // outer try around starting the task.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    RestClient restClient = new RestClient(context);
                    restClient.getApiService().deleteDevice(fcmToken).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            // Logged for any server response, since the status code is not checked
                            // here; only transport errors reach onFailure.
                            Log.d(TAG, "Success delete device");
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            Log.d(TAG, "Failure delete device");
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.d(TAG, "Failure delete device");
                }

                return null;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    @Override
    public void createChannels(Context context)
    {
        // Notification channels exist only from Android 8.0 (API 26); on older versions this
        // method does nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId = NOTIFICATIONS_DEFAULT_CHANNEL;
            String channelName = "BePretty";
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not add a second one, so repeated
            // calls leave a single channel; IMPORTANCE_LOW shows notifications without sound.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Checks if the device supports google play services
     */
    private boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            // Resolvable errors, such as an outdated Play services version, show a dialog so the
            // user can fix them; the method still returns false for this attempt.
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(
                        activity,
                        result,
                        PLAY_SERVICES_RESOLUTION_REQUEST
                ).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                // The caller's activity is closed as a side effect, so reportInstall can end the
                // screen that invoked it.
                activity.finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Reports the app installation if Google Play Services are available
     *
     * @param activity The current activity
     */
    @Override
    public void reportInstall(Activity activity) {

        // Check device for Play Services APK.
        if (checkPlayServices(activity)) {
            Log.d("LEMMONET", "DASHBOARDACTIVITY STARTED");
            // Reached only when Play services report SUCCESS.
            new LemmonetAPI(activity).reportInstallApp();
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }
}
