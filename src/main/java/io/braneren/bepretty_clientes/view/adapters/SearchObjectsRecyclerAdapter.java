/*
 * Fills the rows of ResultsRecyclerAdapter with SearchObject results. The base class inflates or
 * prefetches the rows, treats null entries as the loading row, and calls bind only for non-null
 * entries. bind branches on the concrete type: SearchObjectService rows go to the service detail,
 * and everything else is treated as SearchObjectVenue. setData and addLoader work on the same list
 * object the caller passed in, so the caller's list changes too. setData leaves the notifying to
 * the caller; addLoader does its own.
 */
package io.braneren.bepretty_clientes.view.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.config.CountryConfiguration;
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory;
import io.braneren.bepretty_clientes.models.Price;
import io.braneren.bepretty_clientes.models.SearchObject;
import io.braneren.bepretty_clientes.models.SearchObjectService;
import io.braneren.bepretty_clientes.models.SearchObjectVenue;
import io.braneren.bepretty_clientes.services.images.ImageUrlService;
import io.braneren.bepretty_clientes.services.images.ImageUrlServiceImpl;
import io.braneren.bepretty_clientes.util.Libcomun;
import io.braneren.bepretty_clientes.view.activity.VenueDetailActivity;
import io.braneren.bepretty_clientes.view.activity.VenueServiceDetailActivity;

/**
 * Services and venues found by a search. A service row shows its venue and its price (the
 * discounted one when there is one) and opens the service; a venue row shows its address and
 * opens the venue.
 */
public class SearchObjectsRecyclerAdapter extends ResultsRecyclerAdapter<SearchObject> {

    /**
     * Called by inflateViews in the base class once the prefetched rows are stacked and ready to
     * use.
     */
    public interface OnFinishInflateViews {
        void onFinish();
    }

    private final Activity activity;
    private final CountryConfiguration countryConfiguration;
    /**
     * One instance per adapter, shared by every bind.
     */
    private final ImageUrlService imageUrlService = new ImageUrlServiceImpl();

    public SearchObjectsRecyclerAdapter(Activity activity, List<SearchObject> data, @LayoutRes int layoutToInflate, boolean isVertical) {
        super(data, layoutToInflate, isVertical);
        this.activity = activity;
        // Read once here, so a country stored later only takes effect in a new adapter.
        this.countryConfiguration = CountryConfigurationFactory.get(Libcomun.getStoredCountryCode(activity));
    }

    /**
     * Replaces the rows with the given results (a null one being the loading row); the caller
     * tells the list what changed.
     */
    public void setData(List<SearchObject> newData) {
        // Clears the list given to the constructor, so the caller's list empties as well.
        data.clear();
        // A null newData leaves the rows empty.
        if (newData != null) {
            data.addAll(newData);
        }
    }

    /** Adds the loading row at the end, unless it is there already. */
    public void addLoader() {
        // For example, [a, b] becomes [a, b, null] with an insert at 2. A second call sees the
        // trailing null and does nothing. An empty list gets the loader as its only row.
        if (data.isEmpty() || data.get(data.size() - 1) != null) {
            data.add(null);
            notifyItemInserted(data.size() - 1);
        }
    }

    @Override
    protected void bind(View row, SearchObject searchObject) {
        TextView detail = row.findViewById(R.id.searchObjectDetail);
        TextView priceLabel = row.findViewById(R.id.searchObjectPrice);
        String image;
        final Intent intent;
        ((TextView) row.findViewById(R.id.searchObjectName)).setText(searchObject.getName());
        // Anything that is not a SearchObjectService is cast to SearchObjectVenue, so any other
        // subtype would throw ClassCastException.
        if (searchObject instanceof SearchObjectService) {
            SearchObjectService.ExtraInfoService info = ((SearchObjectService) searchObject).getExtraInfoService();
            // The discounted price is used when it is set; if both prices are null, the price
            // label is hidden.
            Price price = info.getDiscountedPrice() != null ? info.getDiscountedPrice() : info.getPrice();
            detail.setText(info.getVenueName());
            // Set on every bind because a recycled row may come from a venue, which hides the
            // label.
            priceLabel.setVisibility(price != null ? View.VISIBLE : View.GONE);
            if (price != null) {
                priceLabel.setText(price.getFormatted(countryConfiguration.getLocale(), countryConfiguration.getCurrency()));
            }
            image = info.getMainImage();
            // The empty strings and false are fixed values passed for every service row.
            intent = VenueServiceDetailActivity.getCallingIntent(activity, searchObject.getId(), info.getVenueId(), "", "", false);
        } else {
            SearchObjectVenue.ExtraInfoVenue info = ((SearchObjectVenue) searchObject).getExtraInfoVenue();
            detail.setText(info.getAddress());
            priceLabel.setVisibility(View.GONE);
            image = info.getMainImage();
            intent = VenueDetailActivity.getCallingIntent(activity, searchObject.getId(), "");
        }
        // The placeholder shows until the image loads, replacing any image left from the row's
        // earlier binding.
        Picasso.with(activity).load(imageUrlService.getImageUrl(image))
                .placeholder(R.drawable.item_placeholder)
                .into((ImageView) row.findViewById(R.id.searchObjectImage));
        // Captures the intent built for this binding; rebinding replaces the listener.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(intent);
            }
        });
    }
}
