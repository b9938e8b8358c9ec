// Stand-in for the MercadoPago px SDK (not available here): a card token whose id is derived from the card data,
// so the same data always gives the same id; the masked numbers of new cards stay known in the process, as at
// MercadoPago, for the backend stand-in.
package com.mercadopago.android.px.model;

import com.mercadopago.android.px.model.exceptions.CardTokenException;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Token {

    /** Token id -> masked card number, as MercadoPago tells a backend that charges a token. */
    private static final Map<String, String> MASKED_NUMBERS = new ConcurrentHashMap<>();

    private final String id;

    public Token(CardToken card) {
        this.id = derive("card|" + card.cardNumber + "|" + card.expirationMonth + "|" + card.expirationYear
                + "|" + card.securityCode + "|" + card.cardholderName + "|" + card.identificationType
                + "|" + card.identificationNumber);
        int shown = card.cardNumber.length() - 4;
        MASKED_NUMBERS.put(id, "*".repeat(shown) + card.cardNumber.substring(shown));
    }

    /** The masked number of a card tokenized in this process, or null. */
    public static String maskedNumber(String tokenId) {
        return tokenId == null ? null : MASKED_NUMBERS.get(tokenId);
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
