// Stand-in for the MercadoPago px SDK (not available here): answers from small local tables and tokenizes card data
// locally, without any network. Callbacks are called at once, on the calling thread.
package com.mercadopago.android.px.services;

import android.content.Context;

import com.mercadopago.android.px.model.CardToken;
import com.mercadopago.android.px.model.Cause;
import com.mercadopago.android.px.model.IdentificationType;
import com.mercadopago.android.px.model.Issuer;
import com.mercadopago.android.px.model.PaymentMethod;
import com.mercadopago.android.px.model.SavedCardToken;
import com.mercadopago.android.px.model.Token;
import com.mercadopago.android.px.model.exceptions.ApiException;
import com.mercadopago.android.px.model.exceptions.CardTokenException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MercadoPagoServices {

    /** Card brands: id, first digits, card number length, security code length. */
    private static final String[][] PAYMENT_METHODS = {
            {"visa", "4", "16", "3"},
            {"master", "5", "16", "3"},
            {"amex", "3", "15", "4"},
    };

    /** Only the public key is needed; the private key may be null. */
    public MercadoPagoServices(Context context, String publicKey, String privateKey) {
        if (context == null || publicKey == null || publicKey.isEmpty()) {
            throw new IllegalArgumentException("A context and a public key are required.");
        }
    }

    public void getIdentificationTypes(Callback<List<IdentificationType>> callback) {
        List<IdentificationType> types = new ArrayList<>();
        types.add(new IdentificationType("DNI", "number", 7, 8));
        types.add(new IdentificationType("CI", "number", 1, 9));
        types.add(new IdentificationType("LC", "number", 6, 7));
        types.add(new IdentificationType("LE", "number", 6, 7));
        types.add(new IdentificationType("Otro", "number", 5, 20));
        callback.success(types);
    }

    /** Card brands told apart by the first digit: 4 visa, 5 master, 3 amex. */
    public void getPaymentMethods(Callback<List<PaymentMethod>> callback) {
        callback.success(paymentMethods());
    }

    /**
     * The BIN (first six digits) identifies the issuing bank, so the one issuer returned has the
     * BIN as its id. A BIN that does not belong to the payment method fails with cause "E301"; an
     * unknown payment method has no issuers.
     */
    public void getIssuers(String paymentMethodId, String bin, Callback<List<Issuer>> callback) {
        String[] paymentMethod = null;
        for (String[] row : PAYMENT_METHODS) {
            if (row[0].equals(paymentMethodId)) {
                paymentMethod = row;
            }
        }
        if (paymentMethod == null) {
            callback.success(Collections.<Issuer>emptyList());
            return;
        }
        if (bin == null || bin.length() != 6 || !isDigits(bin) || !bin.startsWith(paymentMethod[1])) {
            callback.failure(failure("E301"));
            return;
        }
        List<Issuer> issuers = new ArrayList<>();
        issuers.add(new Issuer(Long.parseLong(bin)));
        callback.success(issuers);
    }

    /** Fails with one cause per invalid field: number, security code, expiry date ("325") and holder name ("221"). */
    public void createToken(CardToken cardToken, Callback<Token> callback) {
        List<Cause> causes = new ArrayList<>();
        PaymentMethod paymentMethod = null;
        String numberCause = null;
        for (PaymentMethod candidate : paymentMethods()) {
            try {
                cardToken.validateCardNumber(candidate);
                paymentMethod = candidate;
                break;
            } catch (CardTokenException e) {
                numberCause = e.getMessage();
            }
        }
        if (paymentMethod == null) {
            causes.add(new Cause(numberCause));
        } else {
            try {
                cardToken.validateSecurityCode(paymentMethod);
            } catch (CardTokenException e) {
                causes.add(new Cause(e.getMessage()));
            }
        }
        if (!cardToken.validateExpiryDate()) {
            causes.add(new Cause("325"));
        }
        if (!cardToken.validateCardholderName()) {
            causes.add(new Cause("221"));
        }
        if (!causes.isEmpty()) {
            callback.failure(new ApiException(causes));
            return;
        }
        callback.success(new Token(cardToken));
    }

    public void createToken(SavedCardToken savedCardToken, Callback<Token> callback) {
        Token token;
        try {
            token = new Token(savedCardToken);
        } catch (CardTokenException e) {
            callback.failure(failure(e.getMessage()));
            return;
        }
        callback.success(token);
    }

    private static List<PaymentMethod> paymentMethods() {
        List<PaymentMethod> methods = new ArrayList<>();
        for (String[] row : PAYMENT_METHODS) {
            methods.add(new PaymentMethod(row[0], row[1], Integer.parseInt(row[2]), Integer.parseInt(row[3])));
        }
        return methods;
    }

    private static boolean isDigits(String value) {
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return !value.isEmpty();
    }

    private static ApiException failure(String causeCode) {
        List<Cause> causes = new ArrayList<>();
        causes.add(new Cause(causeCode));
        return new ApiException(causes);
    }
}
