package io.braneren.bepretty_clientes.view.components;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.braneren.bepretty_clientes.R;

/**
 * Fills the four view fields of a CategorySectionView from views found by id in the source. Each
 * lookup throws with the field's name when the view is missing or has another type. unbind nulls
 * the same four fields and may run only once.
 */
public class CategorySectionView_ViewBinding implements Unbinder {
  private CategorySectionView target;

  public CategorySectionView_ViewBinding(CategorySectionView target) {
    // The view is its own source, so the ids are looked up in its own hierarchy.
    this(target, target);
  }

  public CategorySectionView_ViewBinding(CategorySectionView target, View source) {
    this.target = target;

    target.categoryTitle = Utils.findRequiredViewAsType(source, R.id.cs_category_title, "field 'categoryTitle'", TextView.class);
    target.expandIcon = Utils.findRequiredViewAsType(source, R.id.category_section_expand_icon, "field 'expandIcon'", ImageView.class);
    target.collapseIcon = Utils.findRequiredViewAsType(source, R.id.category_section_collapse_icon, "field 'collapseIcon'", ImageView.class);
    target.categoryTitleLayout = Utils.findRequiredViewAsType(source, R.id.category_section_title_layout, "field 'categoryTitleLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategorySectionView target = this.target;
    // The target is forgotten before its fields are cleared. Any later unbind finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoryTitle = null;
    target.expandIcon = null;
    target.collapseIcon = null;
    target.categoryTitleLayout = null;
  }
}
