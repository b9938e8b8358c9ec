// Stand-in for the MercadoPago px SDK (not available here): a card field failed validation. The message is the
// API cause code of that field, e.g. "E301" for an invalid card number.
package com.mercadopago.android.px.model.exceptions;

public class CardTokenException extends Exception {

    public CardTokenException(String causeCode) {
        super(causeCode);
    }
}
