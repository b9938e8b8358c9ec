// Stand-in for the Braintree SDK (not available here): tokenizes card data locally, without any network.
package com.braintreepayments.api;

import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;

public class Card {

    private Card() {
    }

    /**
     * Delivers the card's nonce to the fragment's listeners at once, on the calling thread.
     * Invalid card data gives no nonce; no listener type for errors is available, so nothing is told.
     */
    public static void tokenize(BraintreeFragment fragment, CardBuilder cardBuilder) {
        PaymentMethodNonce nonce;
        try {
            nonce = new PaymentMethodNonce(cardBuilder, fragment.authorization);
        } catch (IllegalArgumentException e) {
            return;
        }
        fragment.postNonce(nonce);
    }
}
