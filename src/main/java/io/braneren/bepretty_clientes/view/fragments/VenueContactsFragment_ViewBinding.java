/*
 * Connects VenueContactsFragment's view fields to views in its inflated layout, and later clears
 * them. The constructor looks up each id under source and requires the view to exist and have the
 * given type; the quoted field name goes into the error if it does not. unbind sets every field
 * and the stored target to null, so the fragment no longer holds its views. A second unbind finds
 * target already null and throws.
 */
package io.braneren.bepretty_clientes.view.fragments;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.android.gms.maps.MapView;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.view.components.AppIntegrationButton;

public class VenueContactsFragment_ViewBinding implements Unbinder {
  /**
   * This is null once unbind has run, which is how a second call is detected.
   */
  private VenueContactsFragment target;

  public VenueContactsFragment_ViewBinding(VenueContactsFragment target, View source) {
    this.target = target;

    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ObservableScrollView.class);
    target.scheduleTable = Utils.findRequiredViewAsType(source, R.id.weekly_schedule_table, "field 'scheduleTable'", TableLayout.class);
    target.googleMapsButton = Utils.findRequiredViewAsType(source, R.id.googleMapsButton, "field 'googleMapsButton'", AppIntegrationButton.class);
    target.wazeButton = Utils.findRequiredViewAsType(source, R.id.wazeButton, "field 'wazeButton'", AppIntegrationButton.class);
    target.uberButton = Utils.findRequiredViewAsType(source, R.id.uberButton, "field 'uberButton'", AppIntegrationButton.class);
    target.callVenueButton = Utils.findRequiredViewAsType(source, R.id.call, "field 'callVenueButton'", AppIntegrationButton.class);
    target.whatsappButton = Utils.findRequiredViewAsType(source, R.id.whatsapp, "field 'whatsappButton'", AppIntegrationButton.class);
    target.messageButton = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageButton'", AppIntegrationButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VenueContactsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.scrollView = null;
    target.scheduleTable = null;
    target.googleMapsButton = null;
    target.wazeButton = null;
    target.uberButton = null;
    target.callVenueButton = null;
    target.whatsappButton = null;
    target.messageButton = null;
  }
}
