// Stand-in for the CleverTap SDK, 3.x API (not available here): keeps pushed events, the user profile
// and the push token in memory, one instance per account.
package com.clevertap.android.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CleverTapAPI {

    private static final String META_ACCOUNT_ID = "CLEVERTAP_ACCOUNT_ID";
    private static final String META_TOKEN = "CLEVERTAP_TOKEN";
    private static final String IDENTITY = "Identity";

    private static final Map<String, CleverTapAPI> instances = new HashMap<>();
    private static String accountId;
    private static String accountToken;

    public final EventHandler event = new EventHandler();
    public final DataHandler data = new DataHandler();

    private final List<Map.Entry<String, Map<String, Object>>> pushedEvents = new ArrayList<>();
    private final Map<String, Object> profile = new LinkedHashMap<>();
    private String pushToken;

    private CleverTapAPI() {
    }

    /** Credentials set here take precedence over the manifest meta-data. */
    public static synchronized void changeCredentials(String id, String token) {
        accountId = id;
        accountToken = token;
    }

    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        String id = accountId;
        String token = accountToken;
        if (isEmpty(id) || isEmpty(token)) {
            Bundle metaData = readMetaData(context);
            if (metaData != null) {
                id = metaData.getString(META_ACCOUNT_ID);
                token = metaData.getString(META_TOKEN);
            }
        }
        if (isEmpty(id) || isEmpty(token)) {
            throw new CleverTapMetaDataNotFoundException("No CleverTap account id and token: set them in the manifest"
                    + " meta-data (" + META_ACCOUNT_ID + ", " + META_TOKEN + ") or call changeCredentials.");
        }
        if (!requestsPermission(context, Manifest.permission.INTERNET)) {
            throw new CleverTapPermissionsNotSatisfied("The app must request " + Manifest.permission.INTERNET + ".");
        }
        CleverTapAPI instance = instances.get(id);
        if (instance == null) {
            instance = new CleverTapAPI();
            instances.put(id, instance);
        }
        return instance;
    }

    /**
     * Logs a user in. A different "Identity" starts a new profile; otherwise the values are merged
     * into the current one. Null values are not stored.
     */
    public synchronized void onUserLogin(Map<String, Object> profileValues) {
        if (profileValues == null) {
            return;
        }
        Object identity = profileValues.get(IDENTITY);
        if (identity != null && !identity.equals(profile.get(IDENTITY))) {
            profile.clear();
        }
        for (Map.Entry<String, Object> entry : profileValues.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                profile.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** Events pushed so far, oldest first, each as name and properties. */
    public synchronized List<Map.Entry<String, Map<String, Object>>> getPushedEvents() {
        // The real SDK has no such method; this copy lets callers read back what was pushed.
        return Collections.unmodifiableList(new ArrayList<>(pushedEvents));
    }

    public class EventHandler {

        EventHandler() {
        }

        public void push(String eventName) {
            push(eventName, null);
        }

        /**
         * Only records the event in memory; the real SDK queues it and uploads it to CleverTap's
         * servers.
         */
        public void push(String eventName, Map<String, Object> properties) {
            if (isEmpty(eventName)) {
                return;
            }
            Map<String, Object> copy = new LinkedHashMap<>();
            if (properties != null) {
                copy.putAll(properties);
            }
            synchronized (CleverTapAPI.this) {
                pushedEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, Collections.unmodifiableMap(copy)));
            }
        }
    }

    public class DataHandler {

        DataHandler() {
        }

        /** register true stores the token (a null token registers nothing); false removes the registration. */
        public void pushGcmRegistrationId(String registrationId, boolean register) {
            // The token is only kept in this field; the real SDK sends it to CleverTap to register
            // the device for push.
            synchronized (CleverTapAPI.this) {
                if (!register) {
                    pushToken = null;
                } else if (registrationId != null) {
                    pushToken = registrationId;
                }
            }
        }
    }

    private static Bundle readMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static boolean requestsPermission(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) {
                return false;
            }
            for (String requested : info.requestedPermissions) {
                if (permission.equals(requested)) {
                    return true;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
