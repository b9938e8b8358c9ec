/*
 * Fills the rows of ResultsRecyclerAdapter with VenueItem fields. The base class creates and
 * recycles the rows, handles horizontal widths and the loading row, and calls bind only for
 * non-null entries, so bind never sees the loader. The flags set at construction decide whether
 * the address and distance lines show. Each row opens the venue detail for its venue.
 */
package io.braneren.bepretty_clientes.view.adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.models.VenueItem;
import io.braneren.bepretty_clientes.services.images.ImageUrlService;
import io.braneren.bepretty_clientes.services.images.ImageUrlServiceImpl;
import io.braneren.bepretty_clientes.view.activity.VenueDetailActivity;
import io.braneren.bepretty_clientes.view.components.CustomStaticRatingBar;

/**
 * Venue rows with name, rating and image, and, as asked, the address and the distance (when it is
 * known). A tap opens the venue.
 */
public class VenuesRecyclerAdapter extends ResultsRecyclerAdapter<VenueItem> {

    private final Context context;
    private final boolean showAddress;
    private final boolean showDistance;
    /**
     * One instance per adapter, reused by every bind.
     */
    private final ImageUrlService imageUrlService = new ImageUrlServiceImpl();

    /** A horizontal list of compact cards: no address, the distance when known. */
    public VenuesRecyclerAdapter(Context context, List<VenueItem> venues, @LayoutRes int layoutToInflate) {
        // Same as isVertical false, showAddress false and showDistance true.
        this(context, venues, layoutToInflate, false, false, true);
    }

    public VenuesRecyclerAdapter(Context context, List<VenueItem> venues, @LayoutRes int layoutToInflate,
                                 boolean isVertical, boolean showAddress, boolean showDistance) {
        super(venues, layoutToInflate, isVertical);
        this.context = context;
        this.showAddress = showAddress;
        this.showDistance = showDistance;
    }

    /** Shows the given venues (a null one being the loading row) in place of the current ones. */
    public void setVenuesDataSet(List<VenueItem> venues) {
        // data is the list given to the constructor, so this clears and refills the caller's list
        // too.
        data.clear();
        data.addAll(venues);
        // A full redraw, since every position may have changed.
        notifyDataSetChanged();
    }

    @Override
    protected void bind(View row, final VenueItem venue) {
        TextView address = row.findViewById(R.id.venueAddress);
        TextView distance = row.findViewById(R.id.distanceLabel);
        ((TextView) row.findViewById(R.id.venueName)).setText(venue.getName());
        ((CustomStaticRatingBar) row.findViewById(R.id.ratingLayout)).setRating(venue.getRating());
        address.setText(venue.getAddress());
        address.setVisibility(showAddress ? View.VISIBLE : View.GONE);
        // The text is set even when hidden, so a null distance gives an empty text.
        distance.setText(venue.getDistance());
        // Shown only when the flag is on and the venue has a distance; a recycled row is reset
        // either way.
        distance.setVisibility(showDistance && venue.getDistance() != null ? View.VISIBLE : View.GONE);
        // The placeholder stays until the image loads, covering any image left from an earlier
        // binding.
        Picasso.with(context).load(imageUrlService.getImageUrl(venue.getImageUrl()))
                .placeholder(R.drawable.item_placeholder)
                .into((ImageView) row.findViewById(R.id.venueImage));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string id is parsed on tap; an id that is not a number throws
                // NumberFormatException.
                context.startActivity(VenueDetailActivity.getCallingIntent(context, Integer.parseInt(venue.getId()), ""));
            }
        });
    }
}
