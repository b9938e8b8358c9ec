/*
 * Connects a SelectableLine to the children of its layout and sends clicks from its main container
 * and from its checkbox to the same onClick method. The constructor finds each required child,
 * casts it to the field's type and stores it. The two clickable views are also kept so that unbind
 * can detach their listeners. unbind may run only once and clears every field.
 */
package io.braneren.bepretty_clientes.view.components;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.view.components.interfaces.CheckBoxWidget;

public class SelectableLine_ViewBinding implements Unbinder {
  private SelectableLine target;

  private View view2131231143;

  private View view2131230903;

  /**
   * Uses the target itself as the root when searching for child ids.
   */
  @UiThread
  public SelectableLine_ViewBinding(SelectableLine target) {
    this(target, target);
  }

  @UiThread
  public SelectableLine_ViewBinding(final SelectableLine target, View source) {
    this.target = target;

    View view;
    target.buttonImage = Utils.findRequiredViewAsType(source, R.id.button_image, "field 'buttonImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.main_container, "field 'mainLayout' and method 'onClick'");
    // castView checks that the view found for main_container is a ViewGroup before it is stored.
    target.mainLayout = Utils.castView(view, R.id.main_container, "field 'mainLayout'", ViewGroup.class);
    view2131231143 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox, "field 'checkBox' and method 'onClick'");
    // The field is an interface type, so the view under this id must implement CheckBoxWidget or
    // the cast fails.
    target.checkBox = Utils.castView(view, R.id.checkbox, "field 'checkBox'", CheckBoxWidget.class);
    view2131230903 = view;
    // Shares the onClick handler with the container's listener above.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", TextView.class);
    target.separatorLine = Utils.findRequiredView(source, R.id.separator_line, "field 'separatorLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectableLine target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonImage = null;
    target.mainLayout = null;
    target.checkBox = null;
    target.image = null;
    target.label = null;
    target.separatorLine = null;

    // Both listeners capture target, so they are removed before the references are dropped.
    view2131231143.setOnClickListener(null);
    view2131231143 = null;
    view2131230903.setOnClickListener(null);
    view2131230903 = null;
  }
}
