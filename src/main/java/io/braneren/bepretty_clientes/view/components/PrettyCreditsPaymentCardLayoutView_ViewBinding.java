/*
 * Binds a PrettyCreditsPaymentCardLayoutView to its checkbox image, credit texts, clickable area
 * and loader, and routes a click on the usePrettyCreditsView area to onUsePrettyCreditsViewClick.
 * The clickable area is stored both in the target and in a private field, the latter only so
 * unbind can remove the listener. unbind nulls the target reference first, which makes a second
 * call throw, then clears the five fields and the listener.
 */
package io.braneren.bepretty_clientes.view.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.braneren.bepretty_clientes.R;

public class PrettyCreditsPaymentCardLayoutView_ViewBinding implements Unbinder {
  private PrettyCreditsPaymentCardLayoutView target;

  private View view2131231613;

  public PrettyCreditsPaymentCardLayoutView_ViewBinding(
      PrettyCreditsPaymentCardLayoutView target) {
    this(target, target);
  }

  public PrettyCreditsPaymentCardLayoutView_ViewBinding(PrettyCreditsPaymentCardLayoutView target,
      View source) {
    this.target = target;

    View view;
    target.prettyCreditsCheckbox = Utils.findRequiredViewAsType(source, R.id.prettyCreditsCheckbox, "field 'prettyCreditsCheckbox'", ImageView.class);
    target.availablePrettyCreditsTextView = Utils.findRequiredViewAsType(source, R.id.availablePrettyCreditsTextView, "field 'availablePrettyCreditsTextView'", TextView.class);
    target.usedPrettyCreditsTextBox = Utils.findRequiredViewAsType(source, R.id.usedPrettyCreditsTextBox, "field 'usedPrettyCreditsTextBox'", TextView.class);
    view = Utils.findRequiredView(source, R.id.usePrettyCreditsView, "field 'usePrettyCreditsView' and method 'onUsePrettyCreditsViewClick'");
    target.usePrettyCreditsView = view;
    view2131231613 = view;
    // The listener calls through the captured target parameter, so it stays active until unbind
    // sets the listener to null.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUsePrettyCreditsViewClick();
      }
    });
    target.loader = Utils.findRequiredView(source, R.id.pretty_credits_loader, "field 'loader'");
  }

  @Override
  public void unbind() {
    PrettyCreditsPaymentCardLayoutView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.prettyCreditsCheckbox = null;
    target.availablePrettyCreditsTextView = null;
    target.usedPrettyCreditsTextBox = null;
    target.usePrettyCreditsView = null;
    target.loader = null;

    view2131231613.setOnClickListener(null);
    view2131231613 = null;
  }
}
