package io.braneren.bepretty_clientes.payments;

/**
 * What a payment pays for; the string is the payment's model_payment.
 */
public enum ModelPayment {
    BOOKING("booking"),
    PRODUCT_ORDER("product_order");

    private final String modelPaymentString;

    ModelPayment(String modelPaymentString) {
        this.modelPaymentString = modelPaymentString;
    }

    public String getModelPaymentString() {
        return modelPaymentString;
    }
}
