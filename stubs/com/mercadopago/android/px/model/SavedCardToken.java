// Stand-in for the MercadoPago px SDK (not available here): a stored card, by its id, with a freshly entered
// security code.
package com.mercadopago.android.px.model;

public class SavedCardToken {

    final String cardId;
    final String securityCode;

    public SavedCardToken(String cardId, String securityCode) {
        this.cardId = cardId;
        this.securityCode = securityCode;
    }
}
