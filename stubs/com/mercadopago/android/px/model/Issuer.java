// Stand-in for the MercadoPago px SDK (not available here): the bank that issued a card.
package com.mercadopago.android.px.model;

public class Issuer {

    private final Long id;

    public Issuer(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
