package io.braneren.bepretty_clientes.view.components;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.braneren.bepretty_clientes.R;

/**
 * Copies two views, found by id in the source, into the target's fields; each lookup throws with
 * the field's name when the id is missing or the view has another type. unbind clears both fields
 * once and forgets the target.
 */
public class CategorySearchObjectListView_ViewBinding implements Unbinder {
  private CategorySearchObjectListView target;

  public CategorySearchObjectListView_ViewBinding(CategorySearchObjectListView target) {
    this(target, target);
  }

  public CategorySearchObjectListView_ViewBinding(CategorySearchObjectListView target, View source) {
    this.target = target;

    target.searchObjectListView = Utils.findRequiredViewAsType(source, R.id.search_object_list_view, "field 'searchObjectListView'", RecyclerView.class);
    target.categorySection = Utils.findRequiredViewAsType(source, R.id.category_section, "field 'categorySection'", CategorySectionView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategorySearchObjectListView target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchObjectListView = null;
    target.categorySection = null;
  }
}
