package io.braneren.bepretty_clientes.view.notifications;

/**
 * The kinds of push messages the app shows; the key is the message's "type" and names the extra
 * that points at its target.
 */
public enum NotificationType {
    MARKETING("marketing", null),
    BOOKING("booking", "booking_id"),
    VENUE("venue", "venue_id"),
    PROMOTION("promotion", "slug");

    private final String key;
    private final String targetExtra;

    NotificationType(String key, String targetExtra) {
        this.key = key;
        this.targetExtra = targetExtra;
    }

    public String getTargetExtra() {
        return targetExtra;
    }

    /**
     * The type with this key, or null for an unknown one.
     */
    public static NotificationType from(String key) {
        for (NotificationType type : values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return key;
    }
}
