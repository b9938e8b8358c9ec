/*
 * Feeds VenueItem rows to an AdapterView through BaseAdapter. getView reuses the recycled row it
 * is given, inflating venue_item only when there is none. It then resets every field, visibility,
 * image and click listener, so nothing from the row's earlier venue stays on screen. compact only
 * hides the address; everything else is bound the same way.
 */
package io.braneren.bepretty_clientes.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.models.VenueItem;
import io.braneren.bepretty_clientes.services.images.ImageUrlServiceImpl;
import io.braneren.bepretty_clientes.view.activity.VenueDetailActivity;
import io.braneren.bepretty_clientes.view.components.CustomStaticRatingBar;

/**
 * Venues as list rows: image, name, address (left out when compact), rating and distance; a row
 * opens its venue.
 */
public class VenueItemsListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The list is only read, so changes a caller makes show after the AdapterView is told the data
     * changed.
     */
    private final ArrayList<VenueItem> venues;
    private final boolean compact;

    public VenueItemsListAdapter(Context context, ArrayList<VenueItem> venues, boolean compact) {
        this.context = context;
        this.venues = venues;
        this.compact = compact;
    }

    @Override
    public int getCount() {
        return venues.size();
    }

    @Override
    public VenueItem getItem(int position) {
        return venues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever venues shift.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Inflates only when no recycled row is passed in.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.venue_item, parent, false);
        }
        final VenueItem venue = venues.get(position);
        ((TextView) row.findViewById(R.id.venueName)).setText(venue.getName());
        TextView address = row.findViewById(R.id.venueAddress);
        address.setText(venue.getAddress());
        // Set on every bind, together with the text, so a recycled row keeps neither the old text
        // nor the old visibility.
        address.setVisibility(compact ? View.GONE : View.VISIBLE);
        ((CustomStaticRatingBar) row.findViewById(R.id.ratingLayout)).setRating(venue.getRating());
        ((TextView) row.findViewById(R.id.distanceLabel)).setText(venue.getDistance() == null ? "" : venue.getDistance());
        // A new ImageUrlServiceImpl is created for each row bind.
        String image = new ImageUrlServiceImpl().getImageUrl(venue.getImageUrl());
        ImageView imageView = row.findViewById(R.id.venueImage);
        // A null URL sets the placeholder directly, which also clears the previous venue's image
        // from a recycled row.
        if (image != null) {
            Picasso.with(context).load(image).placeholder(R.drawable.item_placeholder).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.item_placeholder);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The venue id is stored as a string and parsed on tap; an id that is not a number
                // throws NumberFormatException here.
                context.startActivity(VenueDetailActivity.getCallingIntent(context, Integer.parseInt(venue.getId()), ""));
            }
        });
        return row;
    }
}
