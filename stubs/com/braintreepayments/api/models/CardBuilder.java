// Stand-in for the Braintree SDK (not available here): collects the card data to tokenize.
package com.braintreepayments.api.models;

public class CardBuilder {

    String cardNumber;
    String cvv;
    String expirationDate;

    public CardBuilder() {
    }

    public CardBuilder cardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    public CardBuilder cvv(String cvv) {
        this.cvv = cvv;
        return this;
    }

    /** As MM/YY or MM/YYYY. */
    public CardBuilder expirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
        return this;
    }
}
