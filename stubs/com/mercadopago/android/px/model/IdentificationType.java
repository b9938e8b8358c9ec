// Stand-in for the MercadoPago px SDK (not available here): a kind of identity document and the numbers it allows.
package com.mercadopago.android.px.model;

public class IdentificationType {

    private final String id;
    final String type;
    final int minLength;
    final int maxLength;

    /** type is "number" for documents made only of digits, "string" otherwise. */
    public IdentificationType(String id, String type, int minLength, int maxLength) {
        this.id = id;
        this.type = type;
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    public String getId() {
        return id;
    }
}
