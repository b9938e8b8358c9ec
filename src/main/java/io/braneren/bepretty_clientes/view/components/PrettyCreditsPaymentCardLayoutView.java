package io.braneren.bepretty_clientes.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.flux.Dispatcher;
import io.braneren.bepretty_clientes.flux.actions.SetBookingUseCredits;
import io.braneren.bepretty_clientes.models.Price;
import io.braneren.bepretty_clientes.util.Libcomun;

/**
 * The card that lets the user pay part of a booking with their credits: it shows the credits
 * available and the amount the validated booking uses, and its tap turns the use of credits on or
 * off for the booking being confirmed.
 */
public class PrettyCreditsPaymentCardLayoutView extends LinearLayout {

    ImageView prettyCreditsCheckbox;
    TextView availablePrettyCreditsTextView;
    TextView usedPrettyCreditsTextBox;
    View usePrettyCreditsView;
    public View loader;

    private boolean useCredits = false;

    public PrettyCreditsPaymentCardLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.pretty_credits_payment_card, this);
        ButterKnife.bind(this);
        setAvailablePrettyCredits(null);
        setUsedPrettyCreditsAmount(null);
    }

    public void setAvailablePrettyCredits(Price credits) {
        double amount = credits == null ? 0 : credits.getAmount();
        availablePrettyCreditsTextView.setText(getContext().getString(R.string.pretty_credits_available, Libcomun.moneyFormat(amount)));
    }

    public void setUsedPrettyCreditsAmount(Double amount) {
        if (amount != null && amount > 0) {
            usedPrettyCreditsTextBox.setText(getContext().getString(R.string.pretty_credits_used, Libcomun.moneyFormat(amount)));
            usedPrettyCreditsTextBox.setVisibility(VISIBLE);
        } else {
            usedPrettyCreditsTextBox.setVisibility(GONE);
        }
    }

    void onUsePrettyCreditsViewClick() {
        useCredits = !useCredits;
        prettyCreditsCheckbox.setSelected(useCredits);
        Dispatcher.INSTANCE.dispatch(new SetBookingUseCredits(useCredits));
    }
}
