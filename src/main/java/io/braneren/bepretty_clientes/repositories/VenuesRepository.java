/*
 * Declares venue lookups: venues of a category inside a map rectangle, top picks, one venue with
 * its options, and paged services and products of a venue. Every callback has an onError with a
 * message and a boxed code that can be null.
 */
package io.braneren.bepretty_clientes.repositories;

import android.content.Context;

import java.util.List;

import io.braneren.bepretty_clientes.models.Product;
import io.braneren.bepretty_clientes.models.Service;
import io.braneren.bepretty_clientes.models.Venue;
import io.braneren.bepretty_clientes.models.VenueOptions;
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest;
import io.braneren.bepretty_clientes.network.Page;

public interface VenuesRepository {

    /**
     * The rectangle is given by its southwest and northeast corners, as latitude and longitude
     * pairs.
     */
    void fetchVenueListWithBoundaries(Context ctx, int categoryId, double southwestLatitude, double southwestLongitude,
                                      double northeastLatitude, double northeastLongitude, VenuesListCallback cb);

    void fetchVenueTopPicks(Context ctx, VenuesListCallback cb);

    void fetchVenueInfo(Context ctx, int venueId, VenueCallback cb);

    void fetchVenueServices(Context ctx, int venueId, PageRequest page, ServicePageCallback cb);

    void fetchVenueProducts(Context ctx, int venueId, PageRequest page, ProductPageCallback cb);

    interface VenuesListCallback {
        void onError(String error_message, Integer error_code);

        void onDataFetched(List<Venue> venues);
    }

    interface VenueCallback {
        void onError(String error_message, Integer error_code);

        /**
         * The venue and its VenueOptions arrive together in one callback.
         */
        void onDataFetched(Venue venue, VenueOptions venueOptions);
    }

    interface ServicePageCallback {
        void onError(String error_message, Integer error_code);

        void onDataFetched(Page<Service> services);
    }

    interface ProductPageCallback {
        void onError(String error_message, Integer error_code);

        void onDataFetched(Page<Product> productPage);
    }
}
