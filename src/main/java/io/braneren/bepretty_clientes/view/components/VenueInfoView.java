/*
 * Shows a venue's name and address in an inflated layout. ButterKnife binds its views and the two
 * setters fill them.
 */
package io.braneren.bepretty_clientes.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.braneren.bepretty_clientes.R;

/**
 * A venue's name and address beside a pin.
 */
public class VenueInfoView extends LinearLayout {

    TextView venueName;
    TextView venueAddress;
    ImageView locationLogo;

    public VenueInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.venue_info_view, this);
        // The fields are bound only after inflation, so the setters work once the constructor has
        // returned.
        ButterKnife.bind(this);
    }

    public void setVenueName(String name) {
        venueName.setText(name);
    }

    public void setVenueAddress(String address) {
        venueAddress.setText(address);
    }
}
