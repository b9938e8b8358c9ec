/*
 * Offers the WebPay OneClick choice between the cards in PaymentStore's OneClick list and a
 * new-card button. Picking either choice clears the other. Submitting sends the selected card, or
 * an empty map when no card is selected. The constructor subscribes to PaymentStore and registers
 * in FormRegistry, and the owner must call disconnect to undo both.
 */
package io.braneren.bepretty_clientes.view.components;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.HashMap;
import java.util.Map;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.flux.stores.PaymentStore;
import io.braneren.bepretty_clientes.models.CreditCard;
import io.braneren.bepretty_clientes.payments.PaymentMethod;
import io.braneren.bepretty_clientes.registry.FormRegistry;
import io.braneren.bepretty_clientes.registry.payments.WebPayPaymentHandler;
import io.braneren.bepretty_clientes.view.ContainerView;
import io.braneren.bepretty_clientes.view.FormView;
import io.braneren.bepretty_clientes.view.adapters.CreditCardsAdapter;

/**
 * The WebPay OneClick choice: pay with a card already signed up, or sign up a new card on the
 * WebPay page.
 */
public class WebPayOneClickPaymentFormLayoutView extends LinearLayout implements FormView, ContainerView {

    private final CreditCardsAdapter creditCardsAdapter;
    private final RadioButton newCardButton;
    private final PaymentStore.StateChangeListener stateHandler;

    public WebPayOneClickPaymentFormLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.webpay_one_click_payment_form, this);
        newCardButton = findViewById(R.id.one_click_new_card_button);
        // Picking a saved card unchecks the new-card button.
        creditCardsAdapter = new CreditCardsAdapter(creditCard -> newCardButton.setChecked(false));
        RecyclerView creditCardsList = findViewById(R.id.one_click_credit_cards);
        creditCardsList.setLayoutManager(new LinearLayoutManager(context));
        creditCardsList.setAdapter(creditCardsAdapter);
        // The new-card button checks itself and clears the saved card, so only one choice stays
        // active.
        newCardButton.setOnClickListener(v -> {
            newCardButton.setChecked(true);
            creditCardsAdapter.setSelectedCreditCard(null);
        });

        // The listener is kept so that disconnect can remove the same one. The card list is
        // replaced on each notification.
        stateHandler = PaymentStore.INSTANCE.subscribe((state, previousState) ->
                creditCardsAdapter.setCreditCards(state.getWebPayOneClickCreditCards()));

        // Registered under the OneClick method string, where the registry finds this form.
        FormRegistry.INSTANCE.add(PaymentMethod.WEBPAY_ONE_CLICK_PAYMENT_METHOD.getPaymentMethodString(), this);
    }

    /** Either choice can be paid with. */
    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public Map<String, Object> submit() {
        Map<String, Object> data = new HashMap<>();
        CreditCard creditCard = creditCardsAdapter.getSelectedCreditCard();
        // With no saved card selected the map is empty, whether or not the new-card button is
        // checked.
        if (creditCard != null) {
            data.put(WebPayPaymentHandler.getSELECTED_CREDIT_CARD(), creditCard);
        }
        return data;
    }

    @Override
    public void disconnect() {
        // Nothing else undoes what the constructor set up, so without this call the store keeps
        // calling this view and the registry keeps returning it.
        PaymentStore.INSTANCE.unsubscribe(stateHandler);
        FormRegistry.INSTANCE.remove(this);
    }
}
