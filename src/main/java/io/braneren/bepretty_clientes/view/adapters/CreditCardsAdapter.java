/*
 * Shows a list of credit cards as radio rows and keeps at most one of them selected.
 * setCreditCards copies the given list into the adapter's own list and clears the selection when
 * the selected card is no longer in it. Clicking a row selects its card, redraws all rows and then
 * tells the listener.
 */
package io.braneren.bepretty_clientes.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.models.CreditCard;

/**
 * The user's saved cards for one payment method, one radio row each; at most one is selected.
 */
public class CreditCardsAdapter extends RecyclerView.Adapter<CreditCardsAdapter.CreditCardHolder> {

    public interface OnCreditCardSelectedListener {
        void onCreditCardSelected(CreditCard creditCard);
    }

    private final List<CreditCard> creditCards = new ArrayList<>();
    private final OnCreditCardSelectedListener listener;
    private CreditCard selectedCreditCard;

    public CreditCardsAdapter(OnCreditCardSelectedListener listener) {
        this.listener = listener;
    }

    /** A selected card that is not in the new list is dropped. */
    public void setCreditCards(List<CreditCard> cards) {
        // An equal list, by List.equals and so by each card's equals, skips both the copy and the
        // redraw.
        if (cards.equals(creditCards)) return;
        creditCards.clear();
        creditCards.addAll(cards);
        // For example, with card B selected, setting [A, C] clears the selection, while setting
        // [B, C] keeps it.
        if (!creditCards.contains(selectedCreditCard)) {
            selectedCreditCard = null;
        }
        notifyDataSetChanged();
    }

    public CreditCard getSelectedCreditCard() {
        return selectedCreditCard;
    }

    public void setSelectedCreditCard(CreditCard creditCard) {
        selectedCreditCard = creditCard;
        notifyDataSetChanged();
    }

    @Override
    public CreditCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.credit_card_item, parent, false);
        return new CreditCardHolder(view);
    }

    @Override
    public void onBindViewHolder(CreditCardHolder holder, int position) {
        final CreditCard creditCard = creditCards.get(position);
        String cardType = creditCard.getCardType() == null ? "" : creditCard.getCardType() + " ";
        holder.cardButton.setText(cardType + creditCard.getMaskedNumber());
        // The checked state compares by reference against the stored selected card object.
        holder.cardButton.setChecked(creditCard == selectedCreditCard);
        // The click updates the selection first and redraws every row, so the previously checked
        // button unchecks before the listener runs.
        holder.cardButton.setOnClickListener(v -> {
            setSelectedCreditCard(creditCard);
            listener.onCreditCardSelected(creditCard);
        });
    }

    @Override
    public int getItemCount() {
        return creditCards.size();
    }

    static class CreditCardHolder extends RecyclerView.ViewHolder {
        final RadioButton cardButton;

        CreditCardHolder(View itemView) {
            super(itemView);
            cardButton = itemView.findViewById(R.id.credit_card_button);
        }
    }
}
