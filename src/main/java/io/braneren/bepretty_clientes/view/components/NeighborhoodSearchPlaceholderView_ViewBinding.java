/*
 * Binds a NeighborhoodSearchPlaceholderView to its search layout, placeholder text and icon, and
 * makes a click on the search layout call openNeighborhoodDialog. The layout view is stored in the
 * target field, cast to RelativeLayout, and is also kept privately so unbind can remove its
 * listener. unbind clears the three fields and throws if called twice.
 */
package io.braneren.bepretty_clientes.view.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.braneren.bepretty_clientes.R;

public class NeighborhoodSearchPlaceholderView_ViewBinding implements Unbinder {
  private NeighborhoodSearchPlaceholderView target;

  private View view2131231204;

  public NeighborhoodSearchPlaceholderView_ViewBinding(
      NeighborhoodSearchPlaceholderView target) {
    this(target, target);
  }

  public NeighborhoodSearchPlaceholderView_ViewBinding(NeighborhoodSearchPlaceholderView target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.neighborhood_search, "field 'mSearchLayout' and method 'openNeighborhoodDialog'");
    // castView throws if the view with this id is not a RelativeLayout, so changing that view's
    // type in the layout requires changing the field type too.
    target.mSearchLayout = Utils.castView(view, R.id.neighborhood_search, "field 'mSearchLayout'", RelativeLayout.class);
    view2131231204 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openNeighborhoodDialog();
      }
    });
    target.mSearchPlaceholder = Utils.findRequiredViewAsType(source, R.id.search_neighborhood_placeholder, "field 'mSearchPlaceholder'", TextView.class);
    target.mSearchIcon = Utils.findRequiredViewAsType(source, R.id.search_icon, "field 'mSearchIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    NeighborhoodSearchPlaceholderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchLayout = null;
    target.mSearchPlaceholder = null;
    target.mSearchIcon = null;

    view2131231204.setOnClickListener(null);
    view2131231204 = null;
  }
}
