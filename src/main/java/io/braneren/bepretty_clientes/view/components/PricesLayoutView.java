/*
 * Shows a price breakdown in rows of the inflated prices_layout: base price, optional discounted
 * price, a savings line, a credits deduction and an optional final total. setPrices is the main
 * entry point; it hides the discount-related rows, shows and styles only those its arguments call
 * for, and stores the amounts it used. multipliesPriceTimes rescales those stored amounts for a
 * quantity, so it depends on setPrices having run. setDiscounts is separate: it shows the info
 * button only for a non-empty list, and the button opens a dialog for that list.
 */
package io.braneren.bepretty_clientes.view.components;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.models.Discount;
import io.braneren.bepretty_clientes.models.Price;
import io.braneren.bepretty_clientes.util.Libcomun;
import io.braneren.bepretty_clientes.view.dialogs.DiscountInfoDialog;

import java.util.List;

public class PricesLayoutView extends LinearLayout{

    @BindView(R.id.discountPriceValue)
    TextView discountValue;
    @BindView(R.id.discountPriceLayout)
    LinearLayout discountPriceLayout;

    @BindView(R.id.priceLabel)
    TextView priceLabel;
    @BindView(R.id.priceValue)
    TextView priceValue;

    @BindView(R.id.savedMoneyValue)
    TextView savedMoneyValue;
    @BindView(R.id.savedMoneyLayout)
    LinearLayout savedMoneyLayout;

    @BindView(R.id.finalPriceLabel)
    TextView finalPriceLabel;
    @BindView(R.id.finalPriceValue)
    TextView finalPriceValue;
    @BindView(R.id.finalPriceLayout)
    LinearLayout finalPriceLayout;

    @BindView(R.id.discountLabel)
    TextView discountLabel;

    @BindView(R.id.loadingPricesView)
    View loadingPricesView;

    @BindView(R.id.pretty_credits_price_value_layout)
    LinearLayout prettyCreditsPriceLayout;

    @BindView(R.id.prettyCreditsPriceValue)
    TextView prettyCreditsValue;

    @BindView(R.id.discountInfoButton)
    View discountInfoButton;

    View mView;

    /**
     * All three stay null until setPrices assigns them. mDiscountedPriceAmount and
     * mFinalPriceAmount hold a value only while their rows are shown.
     */
    Double mFinalPriceAmount;
    Double mDiscountedPriceAmount;
    Double mPriceAmount;

    List<Discount> discountList;

    /**
     * Returns null until setPrices runs, and whenever the last setPrices call had
     * shouldDisplayFinalPriceValue false.
     */
    public Double getFinalPriceAmount() {
        return mFinalPriceAmount;
    }

    public PricesLayoutView(Context context) {
        super(context);
        init(context);
    }

    public PricesLayoutView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PricesLayoutView(Context context,
                             AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * inflate with this as root adds the layout's views as children of this LinearLayout, so
     * binding must follow it, and every later method relies on those fields. The info button
     * starts hidden until setDiscounts receives a non-empty list.
     */
    private void init(Context context) {
        mView = inflate(getContext(), R.layout.prices_layout, this);
        ButterKnife.bind(this, mView);

        discountInfoButton.setVisibility(GONE);

    }

    /**
     * Toggles only the loading view; rows shown by setPrices keep their visibility underneath.
     */
    public void setLoading(boolean loading){
        loadingPricesView.setVisibility(loading ? VISIBLE : GONE);
    }

    /**
     * Call only after setPrices: mPriceAmount is null before that, and unboxing it throws. It
     * scales the shown amounts, e.g. price 50.0 with quantity 3 shows 150.0. Rewritten rows lose
     * any "since" prefix. The savings and credits rows are left unscaled.
     */
    public void multipliesPriceTimes(int quantity){
        String newPriceAmountText = Libcomun.moneyFormat(mPriceAmount * quantity);
        priceValue.setText(newPriceAmountText);
        if (mDiscountedPriceAmount != null) {
            String newDiscountPriceText = Libcomun.moneyFormat(mDiscountedPriceAmount * quantity);
            showDiscountPrice(newDiscountPriceText, false);
        }
        if (mFinalPriceAmount != null) {
            String newFinalPriceText = Libcomun.moneyFormat(mFinalPriceAmount * quantity);
            showFinalPrice(newFinalPriceText, false);
        }
    }

    // Hay varios casos que hay que considerar como se va a mostrar el precio.
    public void setPrices(Price price, Price discountPrice, String discountName,
                          Price discountPriceAmount, Double prettyCreditsAmount,
                          boolean shouldDisplayFinalPriceValue, boolean shouldDisplaySincePrice) {

        // A null price is shown as an amount of "0" instead of failing, so the base row still gets
        // a value.
        if (price == null) {
            price = new Price();
            price.setAmount("0");
        }

        mPriceAmount = price.getAmount();
        String originalPriceStr = Libcomun.moneyFormat(mPriceAmount);

        // Resets the final, savings and discount rows so a repeated call leaves no rows from an
        // earlier call visible; the credits row is reset separately below.
        hideDiscountPrices();

        boolean hasDiscount = false;

        if (discountPrice != null) {
            mDiscountedPriceAmount = discountPrice.getAmount();
            String discountPriceStr = Libcomun.moneyFormat(mDiscountedPriceAmount);
            // The discount row gets the since prefix only when no final row will be shown, because
            // otherwise the final row carries it.
            showDiscountPrice(discountPriceStr, shouldDisplaySincePrice && !shouldDisplayFinalPriceValue);
            // With a discount the original price is struck through. The else branch removes the
            // strike, so a view styled by an earlier discounted call goes back to plain.
            setPriceWithDiscountStyle(priceLabel);
            setPriceWithDiscountStyle(priceValue);

            hasDiscount = true;
        } else {
            mDiscountedPriceAmount = null;
            setPriceWithoutDiscountStyle(priceLabel);
            setPriceWithoutDiscountStyle(priceValue);
        }

        // The base price gets the since prefix only when neither a discount row nor a final row is
        // shown below it.
        if (shouldDisplaySincePrice && !hasDiscount && !shouldDisplayFinalPriceValue) {
            priceValue.setText(getContext().getString(R.string.since_price_str, originalPriceStr));
        } else {
            priceValue.setText(originalPriceStr);
        }

        // Credits appear as a negative line, e.g. 5.0 becomes "- " followed by the formatted 5.0.
        // Null, zero or negative credits hide the row.
        if (prettyCreditsAmount != null && prettyCreditsAmount > 0) {
            String prettyCreditsString = "- " + Libcomun.moneyFormat(prettyCreditsAmount);
            showPrettyCreditsValue(prettyCreditsString);
        } else {
            hidePrettyCreditsValue();
        }

        Double totalSaving;
        // The savings row needs both a non-empty name and an amount; otherwise it stays hidden
        // from the reset above.
        if (discountName != null && !discountName.isEmpty() && discountPriceAmount != null){
            totalSaving = discountPriceAmount.getAmount();
            if (prettyCreditsAmount != null && prettyCreditsAmount > 0) {
                totalSaving = totalSaving - prettyCreditsAmount;
            }
            String savedMoneyText = "("+discountName.toUpperCase()+") - " + Libcomun.moneyFormat(totalSaving);
            showSavedMoney(savedMoneyText);
        }

        if (shouldDisplayFinalPriceValue) {
            // Theres is one price menos the discount.
            Double finalPriceTotal;
            // Trace: price 100, discountPrice 80, discountPriceAmount 10 gives 80 - 10 = 70.
            // Without discountPrice it is 100 - 10 = 90. Without discountPriceAmount the total is
            // 80, or 100 when there is no discount price either.
            if (discountPriceAmount != null) {
                if (discountPrice != null) {
                    finalPriceTotal = discountPrice.getAmount() - discountPriceAmount.getAmount();
                } else {
                    finalPriceTotal = price.getAmount() - discountPriceAmount.getAmount();
                }
            } else {
                if (discountPrice != null) {
                    finalPriceTotal = discountPrice.getAmount();
                } else {
                    finalPriceTotal = price.getAmount();
                }
            }
            mFinalPriceAmount = finalPriceTotal;
            String finalPriceAfterDiscount = Libcomun.moneyFormat(finalPriceTotal);
            showFinalPrice(finalPriceAfterDiscount, shouldDisplaySincePrice);
        } else {
            mFinalPriceAmount = null;
            // Without a final row the discount row is highlighted instead, even when that row is
            // hidden because discountPrice was null.
            highlightTextView(discountLabel);
            highlightTextView(discountValue);
        }
    }

    private void showFinalPrice(String finalPriceText, boolean displaySincePrice) {
        finalPriceLayout.setVisibility(VISIBLE);

        if (displaySincePrice) {
            finalPriceValue.setText(getContext().getString(R.string.since_price_str, finalPriceText));
        } else {
            finalPriceValue.setText(finalPriceText);
        }

        highlightTextView(finalPriceLabel);
        highlightTextView(finalPriceValue);
    }

    private void showDiscountPrice(String discountedPriceText, boolean displaySincePrice) {
        discountPriceLayout.setVisibility(VISIBLE);
        if (displaySincePrice) {
            discountValue.setText(getContext().getString(R.string.since_price_str, discountedPriceText));
        } else {
            discountValue.setText(discountedPriceText);
        }
    }

    private void showSavedMoney(String savedMoneyText) {
        savedMoneyLayout.setVisibility(VISIBLE);
        savedMoneyValue.setText(savedMoneyText);
    }

    private void showPrettyCreditsValue(String prettyCreditsText) {
        prettyCreditsPriceLayout.setVisibility(VISIBLE);
        prettyCreditsValue.setText(prettyCreditsText);
    }

    private void hidePrettyCreditsValue() {
        prettyCreditsPriceLayout.setVisibility(GONE);
    }

    private void hideDiscountPrices() {
        finalPriceLayout.setVisibility(GONE);
        savedMoneyLayout.setVisibility(GONE);
        discountPriceLayout.setVisibility(GONE);
    }

    /**
     * Applies the brand colour and bold. No method here restores the earlier colour or typeface,
     * so a highlighted view stays highlighted across later setPrices calls.
     */
    private void highlightTextView(TextView textView) {
        textView.setTextColor(getResources().getColor(R.color.brand));
        textView.setTypeface(null, Typeface.BOLD);
    }

    private void setPriceWithDiscountStyle(TextView priceValue) {
        // The OR here sets only the strike-through bit, and the AND with its complement in the
        // method below clears only that bit, so any other paint flags on the view are kept.
        int flags = priceValue.getPaintFlags();
        priceValue.setPaintFlags(flags | Paint.STRIKE_THRU_TEXT_FLAG);
        priceValue.setTextColor(getResources().getColor(R.color.label_blue));
    }

    private void setPriceWithoutDiscountStyle(TextView priceValue) {
        int flags = priceValue.getPaintFlags();
        priceValue.setPaintFlags(flags & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        priceValue.setTextColor(getResources().getColor(R.color.label_blue));
    }

    /**
     * Stores the list by reference and shows the info button only for a non-empty list; null and
     * empty both hide it.
     */
    public void setDiscounts(List<Discount> discounts) {
        this.discountList = discounts;
        if (discounts == null || discounts.size() == 0) {
            discountInfoButton.setVisibility(GONE);
        } else {
            discountInfoButton.setVisibility(VISIBLE);
        }
    }

    @OnClick(R.id.discountInfoButton)
    public void onClickDiscountInfo(){
        // Checks for a null or empty list again even though the button is hidden then, so a click
        // cannot open the dialog without discounts.
        if(discountList != null && discountList.size() > 0) {
            DiscountInfoDialog dialog = new DiscountInfoDialog(getContext(), discountList);
            dialog.show();
        }
    }
}
