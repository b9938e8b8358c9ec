// Stand-in for the MercadoPago px SDK (not available here): a card brand with the rules its cards follow.
package com.mercadopago.android.px.model;

public class PaymentMethod {

    private final String id;
    final String binPrefix;
    final int cardNumberLength;
    final int securityCodeLength;

    /** Cards of this brand start with binPrefix and have the given number and security code lengths. */
    public PaymentMethod(String id, String binPrefix, int cardNumberLength, int securityCodeLength) {
        this.id = id;
        this.binPrefix = binPrefix;
        this.cardNumberLength = cardNumberLength;
        this.securityCodeLength = securityCodeLength;
    }

    public String getId() {
        return id;
    }
}
