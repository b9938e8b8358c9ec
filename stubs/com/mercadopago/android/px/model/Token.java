// Stand-in for the MercadoPago px SDK (not available here): a card token whose id is derived from the card data,
// so the same data always gives the same id.
package com.mercadopago.android.px.model;

import com.mercadopago.android.px.model.exceptions.CardTokenException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Token {

    private final String id;

    public Token(CardToken card) {
        this.id = derive("card|" + card.cardNumber + "|" + card.expirationMonth + "|" + card.expirationYear
                + "|" + card.securityCode + "|" + card.cardholderName + "|" + card.identificationType
                + "|" + card.identificationNumber);
    }

    /** The card id must be given and the security code must be 3 or 4 digits. */
    public Token(SavedCardToken card) throws CardTokenException {
        if (card.cardId == null || card.cardId.isEmpty()) {
            throw new CardTokenException("E301");
        }
        if (card.securityCode == null || card.securityCode.isEmpty()) {
            throw new CardTokenException("224");
        }
        int length = card.securityCode.length();
        if (!CardToken.isDigits(card.securityCode) || length < 3 || length > 4) {
            throw new CardTokenException("E302");
        }
        this.id = derive("saved|" + card.cardId + "|" + card.securityCode);
    }

    public String getId() {
        return id;
    }

    private static String derive(String source) {
        return UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
