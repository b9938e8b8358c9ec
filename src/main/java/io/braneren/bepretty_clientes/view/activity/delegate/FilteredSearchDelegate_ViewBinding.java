/*
 * Binds the views found under a given root view to a FilteredSearchDelegate's fields with Butter
 * Knife, and unbind sets each of them back to null. Every lookup is required, so a missing id or a
 * view of another type makes the constructor throw, with the field name in the message. There is
 * only the two-argument constructor, so the caller must always supply the root view.
 */
package io.braneren.bepretty_clientes.view.activity.delegate;

import android.support.annotation.CallSuper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.view.components.SelectionView;

public class FilteredSearchDelegate_ViewBinding implements Unbinder {
  private FilteredSearchDelegate target;

  public FilteredSearchDelegate_ViewBinding(FilteredSearchDelegate target, View source) {
    this.target = target;

    // toggleFiltersButton is bound as a plain View; the other fields are cast to the class passed
    // with them.
    target.toggleFiltersButton = Utils.findRequiredView(source, R.id.toggle_filters_button, "field 'toggleFiltersButton'");
    target.orderNearest = Utils.findRequiredViewAsType(source, R.id.order_by_nearest, "field 'orderNearest'", SelectionView.class);
    target.orderRating = Utils.findRequiredViewAsType(source, R.id.order_by_rating, "field 'orderRating'", SelectionView.class);
    target.orderRelevant = Utils.findRequiredViewAsType(source, R.id.order_by_relevant, "field 'orderRelevant'", SelectionView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.activity_filtered_search_drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.neighborhoodFiltersView = Utils.findRequiredViewAsType(source, R.id.neighborhood_filters_view, "field 'neighborhoodFiltersView'", RecyclerView.class);
    target.categoryFiltersView = Utils.findRequiredViewAsType(source, R.id.category_filters_view, "field 'categoryFiltersView'", RecyclerView.class);
    target.closeDrawerBtn = Utils.findRequiredViewAsType(source, R.id.close_drawer, "field 'closeDrawerBtn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilteredSearchDelegate target = this.target;
    // A second unbind throws, since target is already null after the first, so the fields are
    // cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toggleFiltersButton = null;
    target.orderNearest = null;
    target.orderRating = null;
    target.orderRelevant = null;
    target.drawerLayout = null;
    target.neighborhoodFiltersView = null;
    target.categoryFiltersView = null;
    target.closeDrawerBtn = null;
  }
}
