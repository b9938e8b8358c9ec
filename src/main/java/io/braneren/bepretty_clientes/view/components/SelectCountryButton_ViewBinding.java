/*
 * Binds a SelectCountryButton's name text and flag image to its fields. It also makes a tap
 * anywhere on the main layout open the country selection dialog through a debounced listener.
 * unbind reverses this once, clearing both fields and the listener.
 */
package io.braneren.bepretty_clientes.view.components;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.braneren.bepretty_clientes.R;

public class SelectCountryButton_ViewBinding implements Unbinder {
  private SelectCountryButton target;

  private View view2131231144;

  public SelectCountryButton_ViewBinding(SelectCountryButton target) {
    this(target, target);
  }

  public SelectCountryButton_ViewBinding(final SelectCountryButton target, View source) {
    this.target = target;

    View view;
    target.countryName = Utils.findRequiredViewAsType(source, R.id.country_name, "field 'countryName'", TextView.class);
    target.countryFlag = Utils.findRequiredViewAsType(source, R.id.country_flag, "field 'countryFlag'", ImageView.class);
    // The main layout is looked up only to receive the click; no field of the target is set from
    // it.
    view = Utils.findRequiredView(source, R.id.main_layout, "method 'openCountrySelectionDialog'");
    view2131231144 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openCountrySelectionDialog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectCountryButton target = this.target;
    // Throws if unbind was already called, since target is then null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.countryName = null;
    target.countryFlag = null;

    // Clearing the listener drops its captured reference to target.
    view2131231144.setOnClickListener(null);
    view2131231144 = null;
  }
}
