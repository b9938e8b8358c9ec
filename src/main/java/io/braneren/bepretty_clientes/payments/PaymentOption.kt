package io.braneren.bepretty_clientes.payments

/**
 * The choices shown to the user; the two WebPay options pay through the same method.
 */
enum class PaymentOption(val paymentMethod: PaymentMethod) {
    LOCAL_PAYMENT_OPTION(PaymentMethod.LOCAL_PAYMENT_METHOD),
    BRAINTREE_PAYMENT_OPTION(PaymentMethod.BRAINTREE_PAYMENT_METHOD),
    PAY_U_PAYMENT_OPTION(PaymentMethod.PAY_U_PAYMENT_METHOD),
    WEBPAY_CREDIT_CARD_PAYMENT_OPTION(PaymentMethod.WEBPAY_PAYMENT_METHOD),
    WEBPAY_REDCOMPRA_PAYMENT_OPTION(PaymentMethod.WEBPAY_PAYMENT_METHOD),
    WEBPAY_CREDIT_CARD_ONE_CLICK_PAYMENT_OPTION(PaymentMethod.WEBPAY_ONE_CLICK_PAYMENT_METHOD),
    MERCADO_PAGO_PAYMENT_OPTION(PaymentMethod.MERCADO_PAGO_PAYMENT_METHOD)
}
