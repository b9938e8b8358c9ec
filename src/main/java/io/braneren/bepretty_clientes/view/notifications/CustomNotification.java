/*
 * Posts one status-bar notification built from a push message's extras. The title is the "title"
 * extra, or the app name when that is absent, and the text is the "message" extra. A tap starts
 * SplashActivity in a fresh task with all the extras copied. The id serves both as the
 * PendingIntent request code and as the notification id, so a message with a new id gets its own
 * entry and tap data, while a repeated id replaces the earlier one.
 */
package io.braneren.bepretty_clientes.view.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.view.activity.SplashActivity;

/**
 * A push message shown in the status bar; tapping it opens the app's start with the message's
 * data, which routes to its target.
 */
public class CustomNotification {

    public final NotificationType notificationType;
    private final int id;
    private final Context context;
    private final Bundle extras;

    /**
     * The constructor is package-private, so instances come from NotificationFactory, which checks
     * the extras first.
     */
    CustomNotification(int id, Context context, NotificationType notificationType, Bundle extras) {
        this.id = id;
        this.context = context;
        this.notificationType = notificationType;
        this.extras = extras;
    }

    public void send() {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtras(extras);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with the same id
        // instead of keeping the old ones.
        PendingIntent tap = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String title = extras.getString("title");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationsRepositoryImpl.NOTIFICATIONS_DEFAULT_CHANNEL)
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(title != null ? title : context.getString(R.string.app_name))
                .setContentText(extras.getString("message"))
                .setAutoCancel(true)
                .setContentIntent(tap);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
