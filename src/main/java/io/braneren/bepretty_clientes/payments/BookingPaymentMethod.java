package io.braneren.bepretty_clientes.payments;

/**
 * How a booking is paid as the backend sees it: online by card, or at the venue.
 */
public enum BookingPaymentMethod {
    CREDIT_CARD_PAYMENT_METHOD("credit_card"),
    LOCAL_PAYMENT_METHOD("local");

    private final String bookingPaymentMethodString;

    BookingPaymentMethod(String bookingPaymentMethodString) {
        this.bookingPaymentMethodString = bookingPaymentMethodString;
    }

    public String getBookingPaymentMethodString() {
        return bookingPaymentMethodString;
    }
}
