/*
 * Binds a MonthPicker to its month text, underline and container views, and wires a click on the
 * container to handleMonthPicker. The container is kept only in a private field so unbind can
 * detach its listener after clearing the two target fields; a second unbind throws.
 */
package io.braneren.bepretty_clientes.view.components;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.braneren.bepretty_clientes.R;

public class MonthPicker_ViewBinding implements Unbinder {
  private MonthPicker target;

  private View view2131231191;

  public MonthPicker_ViewBinding(MonthPicker target) {
    this(target, target);
  }

  public MonthPicker_ViewBinding(MonthPicker target, View source) {
    this.target = target;

    View view;
    target.mMonthPicker = Utils.findRequiredViewAsType(source, R.id.month_picker, "field 'mMonthPicker'", TextView.class);
    target.monthUnderline = Utils.findRequiredView(source, R.id.separator_line, "field 'monthUnderline'");
    // No target field receives the container; it is looked up only to attach the listener.
    view = Utils.findRequiredView(source, R.id.monthPickerContainer, "method 'handleMonthPicker'");
    view2131231191 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleMonthPicker();
      }
    });
  }

  @Override
  public void unbind() {
    MonthPicker target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMonthPicker = null;
    target.monthUnderline = null;

    view2131231191.setOnClickListener(null);
    view2131231191 = null;
  }
}
