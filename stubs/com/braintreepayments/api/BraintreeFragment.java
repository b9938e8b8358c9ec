// Stand-in for the Braintree SDK (not available here): holds the authorization and the listeners that receive nonces.
package com.braintreepayments.api;

import android.app.Activity;

import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.ArrayList;
import java.util.List;

public class BraintreeFragment {

    final String authorization;
    private final List<PaymentMethodNonceCreatedListener> listeners = new ArrayList<>();

    private BraintreeFragment(String authorization) {
        this.authorization = authorization;
    }

    /** Throws IllegalArgumentException when the activity or the authorization is missing. */
    public static BraintreeFragment newInstance(Activity activity, String authorization) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (authorization == null || authorization.isEmpty()) {
            throw new IllegalArgumentException("Authorization must not be empty.");
        }
        return new BraintreeFragment(authorization);
    }

    public void addListener(PaymentMethodNonceCreatedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void postNonce(PaymentMethodNonce nonce) {
        for (PaymentMethodNonceCreatedListener listener : new ArrayList<>(listeners)) {
            listener.onPaymentMethodNonceCreated(nonce);
        }
    }
}
