// Stand-in for the MercadoPago px SDK (not available here): one reason a service call failed, as an API cause code.
package com.mercadopago.android.px.model;

public class Cause {

    private final String code;

    public Cause(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
