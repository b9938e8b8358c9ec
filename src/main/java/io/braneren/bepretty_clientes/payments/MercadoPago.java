/*
 * Declares the MercadoPago card operations the app uses. Each one takes a Context and reports back
 * asynchronously through its own nested listener, which has a success method carrying the result
 * and an error method carrying a message string. New cards are described by MercadoPagoCard. Saved
 * cards are described by the app's CreditCard plus a security code.
 */
package io.braneren.bepretty_clientes.payments;

import android.content.Context;

import com.mercadopago.android.px.model.IdentificationType;
import com.mercadopago.android.px.model.Issuer;
import com.mercadopago.android.px.model.PaymentMethod;

import java.util.List;

import io.braneren.bepretty_clientes.models.CreditCard;

/**
 * MercadoPago's card services: the data a card form needs and the tokens a payment is made with.
 */
public interface MercadoPago {

    void setPublicKey(String publicKey);

    void getDocTypes(Context ctx, OnMercadoPagoGetIdentificationTypes callback);

    void getPaymentMethod(Context ctx, MercadoPagoCard card, OnMercadoPagoGetPaymentMethod callback);

    /**
     * PaymentMethod here is MercadoPago's model class. The explicit import shadows the app's
     * PaymentMethod enum in this same package. It is the same type that getPaymentMethod delivers
     * to its listener.
     */
    void getIssuers(Context ctx, PaymentMethod paymentMethod, String cardNumber, OnMercadoPagoGetIssuers callback);

    void tokenizeNewCard(Context ctx, MercadoPagoCard card, OnMercadoPagoTokenizeNewCard callback);

    void tokenizeExistingCard(Context ctx, CreditCard card, String securityCode, OnMercadoPagoTokenizeExistingCard callback);

    interface OnMercadoPagoGetIdentificationTypes {
        void onMercadoPagoGetIdentificationTypesSuccess(List<IdentificationType> identificationTypes);

        void onMercadoPagoGetIdentificationTypesError(String message);
    }

    interface OnMercadoPagoGetPaymentMethod {
        void onMercadoPagoGetPaymentMethodSuccess(PaymentMethod paymentMethod);

        void onMercadoPagoGetPaymentMethodError(String message);
    }

    interface OnMercadoPagoGetIssuers {
        void onMercadoPagoGetIssuersSuccess(List<Issuer> issuers);

        void onMercadoPagoGetIssuersError(String message);
    }

    interface OnMercadoPagoTokenizeNewCard {
        /**
         * A new card's token comes with the card type and issuer id. The issuer id is a boxed
         * Long, so it can be null.
         */
        void onMercadoPagoTokenizeSuccess(String token, String cardType, Long cardIssuerId);

        void onMercadoPagoTokenizeError(String message);
    }

    interface OnMercadoPagoTokenizeExistingCard {
        /**
         * A saved card's token comes back with that card's int id in place of the type and issuer.
         */
        void onMercadoPagoTokenizeSuccess(String token, int cardId);

        void onMercadoPagoTokenizeError(String message);
    }
}
