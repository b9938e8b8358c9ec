/*
 * Drives the Mercado Pago card form in two modes: a saved card with its security code, or a new
 * card. getSelectedCreditCard tells the modes apart by whether the new-card section is visible. A
 * payment store subscription fills the saved cards and identification types and switches mode when
 * the card list changes. A typed number starts a brand lookup and then an issuer lookup; submit
 * adds their results to its map. Edits report to the payment actions and call the valid-card
 * listener while the form is valid.
 */
package io.braneren.bepretty_clientes.view.components;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mercadopago.android.px.model.IdentificationType;
import com.mercadopago.android.px.model.Issuer;
import com.mercadopago.android.px.model.PaymentMethod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import butterknife.ButterKnife;
import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory;
import io.braneren.bepretty_clientes.flux.actions.PaymentActionsKt;
import io.braneren.bepretty_clientes.flux.stores.PaymentStore;
import io.braneren.bepretty_clientes.models.CreditCard;
import io.braneren.bepretty_clientes.payments.MercadoPago;
import io.braneren.bepretty_clientes.payments.MercadoPagoCard;
import io.braneren.bepretty_clientes.payments.MercadoPagoImpl;
import io.braneren.bepretty_clientes.registry.FormRegistry;
import io.braneren.bepretty_clientes.registry.payments.MercadoPagoPaymentHandler;
import io.braneren.bepretty_clientes.util.Libcomun;
import io.braneren.bepretty_clientes.view.ContainerView;
import io.braneren.bepretty_clientes.view.FormView;
import io.braneren.bepretty_clientes.view.adapters.CreditCardsAdapter;
import io.braneren.bepretty_clientes.view.components.interfaces.OnValidCardListener;

/**
 * The card form for Mercado Pago. With saved cards the user picks one and types its security
 * code, or chooses a new card. A new card takes the number, the expiry date, the security code,
 * the holder's name and document, and the issuing bank that Mercado Pago gives for the number.
 */
public class MercadoPagoPaymentFormLayoutView extends LinearLayout implements FormView, ContainerView {

    /**
     * Called through notifyValidCard after edits, choices and switches to the saved cards whenever
     * the form checks as valid, so it can fire many times in a row. Null means no one is told.
     */
    public OnValidCardListener onValidCardListener;

    TextView mCardDateInput;
    TextView mCardDateLabel;
    ImageView mCardDateImg;
    ImageView mCardDateBtn;
    EditText mCardCVVInput;
    ImageView mCardCVVImage;
    TextView mCardCVVLabel;
    View mCardCVVLine;
    View mCardNumberLine;
    View mCardDateLine;
    EditText mCardNumberInput;
    RecyclerView creditCardsRV;
    View newCreditCardButton;
    View otherCreditCardButton;
    View newCardSection;
    View creditCardsLabel;
    View creditCardsLoader;
    View cardSelectionContainer;
    View additionalCvvLayout;
    EditText additionalCvvInput;
    View additionalCardCvvLine;
    ImageView additionalCvvImage;
    TextView additionalCvvLabel;
    View identificationSection;
    View cardIssuerSection;
    View cardIssuerClickableView;
    TextView cardIssuerInput;
    View cardIssuerLine;
    TextView identificationNameInput;
    View identificationTypeSection;
    View identificationTypeClickableView;
    TextView identificationTypeInput;
    TextView identificationNumberInput;
    View identificationNameLine;
    View identificationTypeLine;
    View identificationNumberLine;

    private final MercadoPago mercadoPago = new MercadoPagoImpl();
    private final CreditCardsAdapter creditCardsAdapter;
    private final PaymentStore.StateChangeListener stateHandler;

    /**
     * Replaced from the payment store on every state. An empty list means isValidCard requires
     * neither an identification type nor a number.
     */
    private List<IdentificationType> identificationTypes = new ArrayList<>();
    private IdentificationType identificationType;
    /**
     * Brand returned by the lookup for the current number. It is cleared when the first six digits
     * change and set again only by a successful lookup.
     */
    private PaymentMethod paymentMethod;
    /**
     * Issuers of the current brand. It becomes a new empty list when the six-digit prefix changes
     * and is filled by loadIssuers.
     */
    private List<Issuer> issuers = new ArrayList<>();
    private Issuer cardIssuer;
    /**
     * Both stay null until both chooseDate dialogs are answered, and they are then set together.
     * The month is 1-12.
     */
    private Integer expirationMonth;
    private Integer expirationYear;
    // The card number whose brand and issuers were last asked for.
    private String cardBin = "";

    public MercadoPagoPaymentFormLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.mercado_pago_payment_form, this);
        // Binding must come before any view field is used below; the fields are null until then.
        ButterKnife.bind(this);
        // The client's public key comes from the configuration for the stored country code. It is
        // set before any card lookup can run.
        mercadoPago.setPublicKey(CountryConfigurationFactory.get(Libcomun.getStoredCountryCode(context)).getMercadoPagoPublicKey());

        // Picking a saved card runs showSavedCards again, which reveals the extra security code
        // field once a card is selected.
        creditCardsAdapter = new CreditCardsAdapter(creditCard -> showSavedCards());
        creditCardsRV.setLayoutManager(new LinearLayoutManager(context));
        creditCardsRV.setAdapter(creditCardsAdapter);
        newCreditCardButton.setOnClickListener(v -> showNewCard());
        otherCreditCardButton.setOnClickListener(v -> showSavedCards());

        mCardNumberInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The raw text goes to the payment actions, but the brand lookup gets the trimmed
                // number.
                PaymentActionsKt.setCreditCardNumber(s.toString());
                onCardNumberChanged(s.toString().trim());
            }
        });
        mCardCVVInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only the new-card code is reported to the payment actions. The saved-card code
                // below just triggers a validity check, and submit reads it from its field.
                PaymentActionsKt.setCreditCardSecurityCode(s.toString());
                notifyValidCard();
            }
        });
        additionalCvvInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                notifyValidCard();
            }
        });

        stateHandler = PaymentStore.INSTANCE.subscribe((state, previousState) -> {
            creditCardsLoader.setVisibility(state.getLoadingMercadoPagoCreditCards() ? VISIBLE : GONE);
            List<CreditCard> cards = state.getMercadoPagoCreditCards();
            // The lists are compared by reference. The mode changes only on the first state or
            // when the store hands over a new list object, so updates such as the loading flag
            // leave the user's mode alone.
            if (previousState == null || cards != previousState.getMercadoPagoCreditCards()) {
                creditCardsAdapter.setCreditCards(cards);
                // No saved cards forces the new-card form; otherwise the saved list is shown.
                if (cards.isEmpty()) showNewCard(); else showSavedCards();
            }
            identificationTypes = state.getMercadoPagoIdentificationTypes();
            // The type section is hidden when the store offers no identification types. validate
            // and isValidCard then skip the type and number.
            identificationTypeSection.setVisibility(identificationTypes.isEmpty() ? GONE : VISIBLE);
        });

        // The form is registered under the string of the Mercado Pago payment method, and
        // disconnect removes it again.
        FormRegistry.INSTANCE.add(io.braneren.bepretty_clientes.payments.PaymentMethod.MERCADO_PAGO_PAYMENT_METHOD.getPaymentMethodString(), this);
    }

    public CreditCard getSelectedCreditCard() {
        // The mode is read from visibility alone. With the new-card section visible this returns
        // null even if a saved card is picked, and it is also null when nothing is picked.
        return newCardSection.getVisibility() == VISIBLE ? null : creditCardsAdapter.getSelectedCreditCard();
    }

    public boolean isValidCard() {
        // A saved card needs only a 3 or 4 digit code in the extra field. A new card needs 13-19
        // digits, a chosen date, a code and a name, plus a type and number only when types exist.
        // Brand and issuer are not checked.
        if (getSelectedCreditCard() != null) {
            return CardFields.isSecurityCode(text(additionalCvvInput));
        }
        return CardFields.isCardNumber(text(mCardNumberInput)) && expirationMonth != null
                && CardFields.isSecurityCode(text(mCardCVVInput)) && !text(identificationNameInput).isEmpty()
                && (identificationTypes.isEmpty() || (identificationType != null && !text(identificationNumberInput).isEmpty()));
    }

    @Override
    public boolean validate() {
        if (getSelectedCreditCard() != null) {
            // Only the saved-card code line is coloured here. The new-card lines keep whatever
            // colour they had.
            markLine(additionalCardCvvLine, CardFields.isSecurityCode(text(additionalCvvInput)));
            return isValidCard();
        }
        markLine(mCardNumberLine, CardFields.isCardNumber(text(mCardNumberInput)));
        markLine(mCardDateLine, expirationMonth != null);
        markLine(mCardCVVLine, CardFields.isSecurityCode(text(mCardCVVInput)));
        markLine(identificationNameLine, !text(identificationNameInput).isEmpty());
        // With no identification types, both the type and number lines are coloured as valid.
        markLine(identificationTypeLine, identificationTypes.isEmpty() || identificationType != null);
        markLine(identificationNumberLine, identificationTypes.isEmpty() || !text(identificationNumberInput).isEmpty());
        return isValidCard();
    }

    @Override
    public Map<String, Object> submit() {
        // Keys come from MercadoPagoPaymentHandler. A saved card sends only the card and its extra
        // code, and the new-card fields are ignored.
        Map<String, Object> data = new HashMap<>();
        CreditCard creditCard = getSelectedCreditCard();
        if (creditCard != null) {
            data.put(MercadoPagoPaymentHandler.getSELECTED_CREDIT_CARD(), creditCard);
            data.put(MercadoPagoPaymentHandler.getCVV(), text(additionalCvvInput));
            return data;
        }
        data.put(MercadoPagoPaymentHandler.getCREDIT_CARD(), text(mCardNumberInput));
        data.put(MercadoPagoPaymentHandler.getCVV(), text(mCardCVVInput));
        data.put(MercadoPagoPaymentHandler.getIDENTIFICATION_NAME(), text(identificationNameInput));
        data.put(MercadoPagoPaymentHandler.getIDENTIFICATION_NUMBER(), text(identificationNumberInput));
        // The month and year are set together by chooseDate, so both keys are present or neither
        // is.
        if (expirationMonth != null) {
            data.put(MercadoPagoPaymentHandler.getEXPIRATION_MONTH(), expirationMonth);
            data.put(MercadoPagoPaymentHandler.getEXPIRATION_YEAR(), expirationYear);
        }
        // The brand, issuer and type are omitted, rather than sent as null, when the lookup or
        // choice has not happened.
        if (paymentMethod != null) data.put(MercadoPagoPaymentHandler.getPAYMENT_METHOD(), paymentMethod);
        if (cardIssuer != null) data.put(MercadoPagoPaymentHandler.getCARD_ISSUER(), cardIssuer);
        if (identificationType != null) data.put(MercadoPagoPaymentHandler.getIDENTIFICATION_TYPE(), identificationType);
        return data;
    }

    @Override
    public void disconnect() {
        PaymentStore.INSTANCE.unsubscribe(stateHandler);
        FormRegistry.INSTANCE.remove(this);
    }

    /** Month first, then the year, each from a list: the expiry date cannot be typed wrong. */
    void chooseDate() {
        List<String> months = new ArrayList<>();
        for (int month = 1; month <= 12; month++) months.add(String.format("%02d", month));
        // The year list runs twelve years from the current one. The chosen year is firstYear plus
        // its index, with firstYear captured when the dialog opened.
        final int firstYear = Calendar.getInstance().get(Calendar.YEAR);
        final List<String> years = new ArrayList<>();
        for (int year = firstYear; year < firstYear + 12; year++) years.add(String.valueOf(year));

        // The year dialog opens from the month's callback. Nothing is stored until a year is
        // picked, so dismissing the year dialog keeps the previous date.
        new MaterialDialog.Builder(getContext())
                .title(R.string.card_expiration_month)
                .items(months)
                .itemsCallback((monthDialog, monthView, monthIndex, monthText) ->
                        new MaterialDialog.Builder(getContext())
                                .title(R.string.card_expiration_year)
                                .items(years)
                                .itemsCallback((yearDialog, yearView, yearIndex, yearText) -> {
                                    // Index 0 is January, so picking the fifth month gives 5,
                                    // shown as "05/" followed by the year.
                                    expirationMonth = monthIndex + 1;
                                    expirationYear = firstYear + yearIndex;
                                    mCardDateInput.setText(String.format("%02d/%d", expirationMonth, expirationYear));
                                    PaymentActionsKt.setCreditCardExpirationDate(expirationMonth, expirationYear);
                                    notifyValidCard();
                                })
                                .show())
                .show();
    }

    void chooseCardIssuer() {
        // Nothing opens until the issuer lookup has returned at least one issuer. Items are
        // labelled by issuer id, and the picked index maps back into the same list.
        if (issuers.isEmpty()) return;
        List<String> names = new ArrayList<>();
        for (Issuer issuer : issuers) names.add(String.valueOf(issuer.getId()));
        new MaterialDialog.Builder(getContext())
                .title(R.string.card_issuer)
                .items(names)
                .itemsCallback((dialog, view, index, text) -> setCardIssuer(issuers.get(index)))
                .show();
    }

    void chooseIdentificationType() {
        // Nothing opens without identification types. The chosen type's id is both its item label
        // and the text shown in the form.
        if (identificationTypes.isEmpty()) return;
        List<String> names = new ArrayList<>();
        for (IdentificationType type : identificationTypes) names.add(type.getId());
        new MaterialDialog.Builder(getContext())
                .title(R.string.identification_type)
                .items(names)
                .itemsCallback((dialog, view, index, text) -> {
                    identificationType = identificationTypes.get(index);
                    identificationTypeInput.setText(identificationType.getId());
                    notifyValidCard();
                })
                .show();
    }

    private void showSavedCards() {
        // With no saved cards this falls back to the new-card section. The extra code field
        // appears only once a card is picked, and the other-card button is hidden in this mode.
        boolean hasCards = creditCardsAdapter.getItemCount() > 0;
        cardSelectionContainer.setVisibility(hasCards ? VISIBLE : GONE);
        creditCardsLabel.setVisibility(hasCards ? VISIBLE : GONE);
        newCardSection.setVisibility(hasCards ? GONE : VISIBLE);
        otherCreditCardButton.setVisibility(GONE);
        additionalCvvLayout.setVisibility(creditCardsAdapter.getSelectedCreditCard() != null ? VISIBLE : GONE);
        notifyValidCard();
    }

    private void showNewCard() {
        cardSelectionContainer.setVisibility(GONE);
        creditCardsLabel.setVisibility(GONE);
        newCardSection.setVisibility(VISIBLE);
        additionalCvvLayout.setVisibility(GONE);
        // The other-card button appears only when there are saved cards to return to. Unlike
        // showSavedCards, this does not notify the listener.
        otherCreditCardButton.setVisibility(creditCardsAdapter.getItemCount() > 0 ? VISIBLE : GONE);
    }

    /** The first six digits tell the brand and the issuing bank; a single issuer is chosen at once. */
    private void onCardNumberChanged(String number) {
        // Fewer than six digits give an empty prefix, so "1234" gives "" and "12345678" gives
        // "123456". Only a changed prefix resets and looks up again, so typing the remaining
        // digits repeats no request.
        String bin = number.length() >= 6 ? number.substring(0, 6) : "";
        if (!bin.equals(cardBin)) {
            cardBin = bin;
            // Brand, issuers and chosen issuer are dropped before a new lookup, so a changed
            // prefix never keeps the previous bank.
            paymentMethod = null;
            issuers = new ArrayList<>();
            setCardIssuer(null);
            if (!bin.isEmpty()) {
                // The lookup sends only the number, and its result arrives through the callback.
                // On success the issuer lookup gets the number as typed when this change happened.
                mercadoPago.getPaymentMethod(getContext(), new MercadoPagoCard(number, null, null, null, null, null, null, null, null, null, null),
                        new MercadoPago.OnMercadoPagoGetPaymentMethod() {
                            @Override
                            public void onMercadoPagoGetPaymentMethodSuccess(PaymentMethod method) {
                                paymentMethod = method;
                                loadIssuers(method, number);
                            }

                            @Override
                            public void onMercadoPagoGetPaymentMethodError(String message) {
                                // On failure the number line turns the error colour and the brand
                                // stays null.
                                markLine(mCardNumberLine, false);
                            }
                        });
            }
        }
        // Right after a prefix change the list is empty, which hides the issuer section until
        // loadIssuers fills it.
        cardIssuerSection.setVisibility(issuers.isEmpty() ? GONE : VISIBLE);
        notifyValidCard();
    }

    private void loadIssuers(PaymentMethod method, String number) {
        mercadoPago.getIssuers(getContext(), method, number, new MercadoPago.OnMercadoPagoGetIssuers() {
            @Override
            public void onMercadoPagoGetIssuersSuccess(List<Issuer> issuerList) {
                issuers = issuerList;
                cardIssuerSection.setVisibility(issuers.isEmpty() ? GONE : VISIBLE);
                // A single issuer is chosen without asking. With several, the user picks one
                // through chooseCardIssuer.
                if (issuers.size() == 1) setCardIssuer(issuers.get(0));
            }

            @Override
            public void onMercadoPagoGetIssuersError(String message) {
                // On failure the issuer line turns the error colour, and the list stays as it was.
                markLine(cardIssuerLine, false);
            }
        });
    }

    private void setCardIssuer(Issuer issuer) {
        cardIssuer = issuer;
        // The issuer is shown by its id; null clears the text.
        cardIssuerInput.setText(issuer == null ? "" : String.valueOf(issuer.getId()));
    }

    private void notifyValidCard() {
        // This fires on every check that passes, not only when the form first turns valid.
        if (onValidCardListener != null && isValidCard()) {
            onValidCardListener.onValidCard();
        }
    }

    private void markLine(View line, boolean valid) {
        // The underline uses the label blue when valid and the error colour otherwise.
        line.setBackgroundColor(ContextCompat.getColor(getContext(), valid ? R.color.light_label_blue : R.color.error_label));
    }

    private static String text(TextView textView) {
        return textView.getText().toString().trim();
    }

    /**
     * Leaves only afterTextChanged to implement for the three watchers above.
     */
    private abstract static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
