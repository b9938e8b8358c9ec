/*
 * Binds a VenueInfoView's name, address and location logo views to its fields by resource id,
 * failing if any view is missing or of the wrong type, and clears those fields once in unbind.
 */
package io.braneren.bepretty_clientes.view.components;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import lat.bepretty.tecitaly.R;

public class VenueInfoView_ViewBinding implements Unbinder {
  private VenueInfoView target;

  public VenueInfoView_ViewBinding(VenueInfoView target) {
    this(target, target);
  }

  /**
   * No click listeners are set here, so unbind has only fields to clear.
   */
  public VenueInfoView_ViewBinding(VenueInfoView target, View source) {
    this.target = target;

    target.venueName = Utils.findRequiredViewAsType(source, R.id.venue_name, "field 'venueName'", TextView.class);
    target.venueAddress = Utils.findRequiredViewAsType(source, R.id.venue_address, "field 'venueAddress'", TextView.class);
    target.locationLogo = Utils.findRequiredViewAsType(source, io.braneren.bepretty_clientes.R.id.location_logo, "field 'locationLogo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VenueInfoView target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.venueName = null;
    target.venueAddress = null;
    target.locationLogo = null;
  }
}
