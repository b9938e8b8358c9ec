package io.braneren.bepretty_clientes.registry.payments;

import android.content.Context;

import java.util.Map;

import io.braneren.bepretty_clientes.payments.ModelPayment;
import io.braneren.bepretty_clientes.payments.PaymentMethod;

/**
 * Pays a booking or a product order (paramId) with one payment method, and checks a payment's
 * status later.
 */
public interface PaymentMethodHandler {

    void pay(Context ctx, int paramId, PaymentMethod paymentMethod, ModelPayment modelPayment,
             Map<String, Object> paymentData, PaymentSubmittedListener listener);

    void checkPaymentStatus(Context ctx, int paymentId, int paramId, PaymentMethod paymentMethod, ModelPayment modelPayment,
                            Map<String, Object> paymentData, PaymentSubmittedListener listener);

    void clear();

    interface PaymentSubmittedListener {
        void onSuccess();

        void onFail(String status, String errorMsg);
    }
}
