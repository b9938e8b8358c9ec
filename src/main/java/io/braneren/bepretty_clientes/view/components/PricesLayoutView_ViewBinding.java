/*
 * Wires a PricesLayoutView to the views inside it and later undoes that wiring. The constructor
 * looks up each child by resource id under source, casts it and stores it in a field of the
 * target. It then attaches a debounced click listener to the discount info button, and that
 * listener calls the target's onClickDiscountInfo. unbind may run only once; it nulls every field
 * it filled and detaches the listener, so the target no longer holds its child views.
 */
package io.braneren.bepretty_clientes.view.components;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.braneren.bepretty_clientes.R;

public class PricesLayoutView_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value is how unbind detects a second call.
   */
  private PricesLayoutView target;

  /**
   * Kept only so unbind can remove the click listener from the discount info button.
   */
  private View view2131230995;

  /**
   * Searches the target itself, so the target's own layout must already contain every required id.
   */
  public PricesLayoutView_ViewBinding(PricesLayoutView target) {
    this(target, target);
  }

  public PricesLayoutView_ViewBinding(final PricesLayoutView target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the field when the id is missing or the view is not
    // of the given class.
    target.priceLabel = Utils.findRequiredViewAsType(source, R.id.priceLabel, "field 'priceLabel'", TextView.class);
    target.priceValue = Utils.findRequiredViewAsType(source, R.id.priceValue, "field 'priceValue'", TextView.class);
    target.discountLabel = Utils.findRequiredViewAsType(source, R.id.discountLabel, "field 'discountLabel'", TextView.class);
    // The field discountValue is filled from the discountPriceValue id, so the field and id names
    // differ here.
    target.discountValue = Utils.findRequiredViewAsType(source, R.id.discountPriceValue, "field 'discountValue'", TextView.class);
    target.savedMoneyValue = Utils.findRequiredViewAsType(source, R.id.savedMoneyValue, "field 'savedMoneyValue'", TextView.class);
    target.finalPriceLabel = Utils.findRequiredViewAsType(source, R.id.finalPriceLabel, "field 'finalPriceLabel'", TextView.class);
    target.finalPriceValue = Utils.findRequiredViewAsType(source, R.id.finalPriceValue, "field 'finalPriceValue'", TextView.class);
    target.discountPriceLayout = Utils.findRequiredViewAsType(source, R.id.discountPriceLayout, "field 'discountPriceLayout'", LinearLayout.class);
    target.savedMoneyLayout = Utils.findRequiredViewAsType(source, R.id.savedMoneyLayout, "field 'savedMoneyLayout'", LinearLayout.class);
    target.prettyCreditsPriceLayout = Utils.findRequiredViewAsType(source, R.id.pretty_credits_price_value_layout, "field 'prettyCreditsPriceLayout'", LinearLayout.class);
    target.prettyCreditsValue = Utils.findRequiredViewAsType(source, R.id.prettyCreditsPriceValue, "field 'prettyCreditsValue'", TextView.class);
    target.finalPriceLayout = Utils.findRequiredViewAsType(source, R.id.finalPriceLayout, "field 'finalPriceLayout'", LinearLayout.class);
    // Stored as a plain View, so no type check is made for this one.
    target.loadingPricesView = Utils.findRequiredView(source, R.id.loadingPricesView, "field 'loadingPricesView'");
    view = Utils.findRequiredView(source, R.id.discountInfoButton, "field 'discountInfoButton' and method 'onClickDiscountInfo'");
    target.discountInfoButton = view;
    view2131230995 = view;
    // The debouncing listener guards against repeated rapid clicks before it calls
    // onClickDiscountInfo.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDiscountInfo();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PricesLayoutView target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.priceLabel = null;
    target.priceValue = null;
    target.discountLabel = null;
    target.discountValue = null;
    target.savedMoneyValue = null;
    target.finalPriceLabel = null;
    target.finalPriceValue = null;
    target.discountPriceLayout = null;
    target.savedMoneyLayout = null;
    target.prettyCreditsPriceLayout = null;
    target.prettyCreditsValue = null;
    target.finalPriceLayout = null;
    target.loadingPricesView = null;
    target.discountInfoButton = null;

    // The anonymous listener captures target, so removing it stops the button from keeping the
    // view alive.
    view2131230995.setOnClickListener(null);
    view2131230995 = null;
  }
}
