/*
 * Connects MapActivity's view fields to views found by id in a source view, and sends clicks on
 * the navBtn view to setMyLocation through a debouncing listener. The constructor does every
 * lookup, and each one throws if its view is missing or has the wrong type. unbind() then works
 * once: it clears the fields and removes the click listener, and a second call throws.
 */
package io.braneren.bepretty_clientes.view.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.view.components.MyLocationBtnView;

public class MapActivity_ViewBinding implements Unbinder {
  private MapActivity target;

  /**
   * Keeps the clickable view so that unbind() can remove its listener. It is set only in the
   * constructor.
   */
  private View view2131231195;

  public MapActivity_ViewBinding(MapActivity target) {
    // With no source view given, lookups run against the window's decor view, so the content view
    // must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public MapActivity_ViewBinding(final MapActivity target, View source) {
    this.target = target;

    View view;
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
    target.venuesRecycleView = Utils.findRequiredViewAsType(source, R.id.nearVenuesList, "field 'venuesRecycleView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.navBtn, "field 'myLocationBtn' and method 'setMyLocation'");
    target.myLocationBtn = Utils.castView(view, R.id.navBtn, "field 'myLocationBtn'", MyLocationBtnView.class);
    view2131231195 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setMyLocation();
      }
    });
    target.venuesLoader = Utils.findRequiredViewAsType(source, R.id.venuesLoader, "field 'venuesLoader'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MapActivity target = this.target;
    // The first unbind() nulls target, so any later call ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.venuesRecycleView = null;
    target.myLocationBtn = null;
    target.venuesLoader = null;

    view2131231195.setOnClickListener(null);
    view2131231195 = null;
  }
}
