package io.braneren.bepretty_clientes.payments;

/**
 * A way to pay. The string is the backend's payment method, the FormRegistry key of its form and
 * the value listed in a service's allowed payment methods.
 */
public enum PaymentMethod {
    LOCAL_PAYMENT_METHOD("local", BookingPaymentMethod.LOCAL_PAYMENT_METHOD),
    BRAINTREE_PAYMENT_METHOD("braintree", BookingPaymentMethod.CREDIT_CARD_PAYMENT_METHOD),
    PAY_U_PAYMENT_METHOD("payu", BookingPaymentMethod.CREDIT_CARD_PAYMENT_METHOD),
    WEBPAY_PAYMENT_METHOD("webpay", BookingPaymentMethod.CREDIT_CARD_PAYMENT_METHOD),
    WEBPAY_ONE_CLICK_PAYMENT_METHOD("webpay_oneclick", BookingPaymentMethod.CREDIT_CARD_PAYMENT_METHOD),
    MERCADO_PAGO_PAYMENT_METHOD("mercado_pago", BookingPaymentMethod.CREDIT_CARD_PAYMENT_METHOD);

    private final String paymentMethodString;
    private final BookingPaymentMethod bookingPaymentMethod;

    PaymentMethod(String paymentMethodString, BookingPaymentMethod bookingPaymentMethod) {
        this.paymentMethodString = paymentMethodString;
        this.bookingPaymentMethod = bookingPaymentMethod;
    }

    public String getPaymentMethodString() {
        return paymentMethodString;
    }

    public BookingPaymentMethod getBookingPaymentMethod() {
        return bookingPaymentMethod;
    }
}
