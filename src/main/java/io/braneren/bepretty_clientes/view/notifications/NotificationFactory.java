package io.braneren.bepretty_clientes.view.notifications;

import android.content.Context;
import android.os.Bundle;

/**
 * Builds the notification a push message's data describes.
 */
public class NotificationFactory {

    /**
     * Null when the extras are no message the app knows: no or an unknown "type", or a type without
     * its target (e.g. a booking message without "booking_id").
     */
    public static CustomNotification getNotification(int id, Context context, Context appContext, Bundle extras) {
        if (extras == null) {
            return null;
        }
        NotificationType type = NotificationType.from(extras.getString("type"));
        if (type == null || (type.getTargetExtra() != null && extras.getString(type.getTargetExtra()) == null)) {
            return null;
        }
        return new CustomNotification(id, appContext, type, extras);
    }
}
