/*
 * Collects the card for a PayU or Braintree payment, either as one of the user's saved PayU cards
 * or as four typed fields. Picking a saved card empties the typed fields, and typing into a field
 * drops the saved card, so the two sources replace each other. After each such change the form
 * tells onValidCardListener whenever it can be paid with. The list of saved cards is refreshed
 * from PaymentStore. The constructor subscribes to PaymentStore and registers this view in
 * FormRegistry, and the owner must call disconnect to undo both.
 */
package io.braneren.bepretty_clientes.view.components;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.flux.stores.PaymentSelectionStore;
import io.braneren.bepretty_clientes.flux.stores.PaymentStore;
import io.braneren.bepretty_clientes.models.CreditCard;
import io.braneren.bepretty_clientes.payments.PaymentMethod;
import io.braneren.bepretty_clientes.payments.PaymentOption;
import io.braneren.bepretty_clientes.registry.FormRegistry;
import io.braneren.bepretty_clientes.registry.payments.BrainTreePaymentHandler;
import io.braneren.bepretty_clientes.registry.payments.PayUPaymentHandler;
import io.braneren.bepretty_clientes.view.ContainerView;
import io.braneren.bepretty_clientes.view.FormView;
import io.braneren.bepretty_clientes.view.adapters.CreditCardsAdapter;
import io.braneren.bepretty_clientes.view.components.interfaces.OnValidCardListener;

/**
 * The card form for PayU, also used for Braintree: the user picks one of their saved PayU cards or
 * types a new card (number, expiry month and year, security code). It answers for both methods in
 * the form registry.
 */
public class PayUPaymentFormLayoutView extends LinearLayout implements FormView, ContainerView {

    /** The methods that pay with the card typed or picked here. */
    public static final List<PaymentMethod> PAYMENT_METHODS = Arrays.asList(PaymentMethod.PAY_U_PAYMENT_METHOD, PaymentMethod.BRAINTREE_PAYMENT_METHOD);

    /**
     * Called with no arguments after each pick or edit that leaves the form payable, so it can
     * fire once per keystroke while the typed card stays valid. When null, no one is told.
     */
    public OnValidCardListener onValidCardListener;

    private final EditText cardNumberInput;
    private final EditText monthInput;
    private final EditText yearInput;
    private final EditText cvvInput;
    private final CreditCardsAdapter creditCardsAdapter;
    /**
     * Kept so that disconnect can unsubscribe the same listener that the constructor subscribed.
     */
    private final PaymentStore.StateChangeListener stateHandler;

    public PayUPaymentFormLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.payu_payment_form, this);
        cardNumberInput = findViewById(R.id.card_number_input);
        monthInput = findViewById(R.id.card_month_input);
        yearInput = findViewById(R.id.card_year_input);
        cvvInput = findViewById(R.id.card_cvv_input);

        // The typed fields are emptied first so that the listener is then judged on the saved card
        // alone.
        creditCardsAdapter = new CreditCardsAdapter(creditCard -> {
            clearNewCard();
            notifyValidCard();
        });
        RecyclerView creditCardsList = findViewById(R.id.payu_credit_cards);
        creditCardsList.setLayoutManager(new LinearLayoutManager(context));
        creditCardsList.setAdapter(creditCardsAdapter);

        // Typing a new card drops the saved card that was selected.
        TextWatcher newCardWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text drops the saved card. clearNewCard sets each field to "",
                // which runs this watcher four times, and the length check stops those calls from
                // undoing the card just picked.
                if (s.length() > 0 && creditCardsAdapter.getSelectedCreditCard() != null) {
                    creditCardsAdapter.setSelectedCreditCard(null);
                }
                notifyValidCard();
            }
        };
        cardNumberInput.addTextChangedListener(newCardWatcher);
        monthInput.addTextChangedListener(newCardWatcher);
        yearInput.addTextChangedListener(newCardWatcher);
        cvvInput.addTextChangedListener(newCardWatcher);

        // Saved cards belong to PayU, so they are offered only while PayU is the chosen option.
        stateHandler = PaymentStore.INSTANCE.subscribe((state, previousState) -> {
            // The option is read from PaymentSelectionStore at the moment PaymentStore notifies.
            // For any other option the list gets an empty list, which hides the saved cards.
            boolean payU = PaymentSelectionStore.INSTANCE.getState().getPaymentOption() == PaymentOption.PAY_U_PAYMENT_OPTION;
            creditCardsAdapter.setCreditCards(payU ? state.getPayUCreditCards() : Collections.<CreditCard>emptyList());
        });

        // The same instance is registered under the string of each method in PAYMENT_METHODS, so
        // the registry returns this form for either method.
        for (PaymentMethod paymentMethod : PAYMENT_METHODS) {
            FormRegistry.INSTANCE.add(paymentMethod.getPaymentMethodString(), this);
        }
    }

    public CreditCard getSelectedCreditCard() {
        return creditCardsAdapter.getSelectedCreditCard();
    }

    /**
     * Checks only the typed card, and all four fields must pass. A selected saved card does not
     * count here.
     */
    public boolean isValidCard() {
        return CardFields.isCardNumber(text(cardNumberInput)) && CardFields.month(text(monthInput)) != null
                && CardFields.year(text(yearInput)) != null && CardFields.isSecurityCode(text(cvvInput));
    }

    @Override
    public boolean validate() {
        // With a saved card selected, the field checks and the colouring are skipped.
        if (getSelectedCreditCard() != null) return true;
        // Each field is coloured on its own, so the user sees which fields fail and not just an
        // overall result.
        markField(cardNumberInput, CardFields.isCardNumber(text(cardNumberInput)));
        markField(monthInput, CardFields.month(text(monthInput)) != null);
        markField(yearInput, CardFields.year(text(yearInput)) != null);
        markField(cvvInput, CardFields.isSecurityCode(text(cvvInput)));
        return isValidCard();
    }

    @Override
    public Map<String, Object> submit() {
        Map<String, Object> data = new HashMap<>();
        CreditCard creditCard = getSelectedCreditCard();
        if (creditCard != null) {
            data.put(PayUPaymentHandler.getSELECTED_CREDIT_CARD(), creditCard);
            // A saved card without a card type is sent with an empty string under CARD_TYPE.
            data.put(PayUPaymentHandler.getCARD_TYPE(), creditCard.getCardType() == null ? "" : creditCard.getCardType());
            return data;
        }
        // The typed values are put in the map as they are, whether they are valid or not, so
        // callers are expected to run validate first.
        String number = text(cardNumberInput);
        Integer month = CardFields.month(text(monthInput));
        Integer year = CardFields.year(text(yearInput));
        data.put(PayUPaymentHandler.getCREDIT_CARD(), number);
        data.put(PayUPaymentHandler.getCVV(), text(cvvInput));
        data.put(PayUPaymentHandler.getCARD_TYPE(), CardFields.cardType(number));
        // The expiry keys are added only when both month and year parse. For example, month 3 and
        // year 2027 give EXPIRATION_DATE "03/2027", since %02d pads the month to two digits.
        if (month != null && year != null) {
            data.put(PayUPaymentHandler.getEXPIRATION_MONTH(), month);
            data.put(PayUPaymentHandler.getEXPIRATION_YEAR(), year);
            data.put(BrainTreePaymentHandler.getEXPIRATION_DATE(), String.format("%02d/%d", month, year));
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

    private void clearNewCard() {
        cardNumberInput.setText("");
        monthInput.setText("");
        yearInput.setText("");
        cvvInput.setText("");
    }

    private void notifyValidCard() {
        // The listener hears only about usable states. It is never told when the form stops being
        // valid.
        if (onValidCardListener != null && (isValidCard() || getSelectedCreditCard() != null)) {
            onValidCardListener.onValidCard();
        }
    }

    private void markField(EditText field, boolean valid) {
        // A valid field gets blue text and a light blue hint. An invalid field gets the error
        // colour for both its text and its hint, so an empty failing field shows its hint in red.
        int color = ContextCompat.getColor(getContext(), valid ? R.color.label_blue : R.color.error_label);
        field.setTextColor(color);
        field.setHintTextColor(valid ? ContextCompat.getColor(getContext(), R.color.light_label_blue) : color);
    }

    private static String text(EditText editText) {
        // Trimmed, so a field holding only spaces counts as empty.
        return editText.getText().toString().trim();
    }
}
