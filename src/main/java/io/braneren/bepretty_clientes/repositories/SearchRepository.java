/*
 * Declares two searches. One is built from separate parameters (match type, query, sort, offset,
 * limit, category ids, neighbourhood names) and the other from a prepared SearchRequest.
 */
package io.braneren.bepretty_clientes.repositories;

import android.content.Context;

import java.util.List;

import io.braneren.bepretty_clientes.models.SearchObject;
import io.braneren.bepretty_clientes.models.requestBuilders.SearchRequest;

public interface SearchRepository {

    void searchByMatchType(Context ctx, String matchType, String query, String sortBy, int offset, int limit,
                           List<Integer> categories, List<String> neighborhoods, SearchListener listener);

    void search(Context ctx, SearchRequest searchRequest, SearchListener listener);

    interface SearchListener {
        /**
         * The listener has a single method, so results arrive only as a list of SearchObject.
         */
        void onSearchResults(List<SearchObject> searchObjects);
    }
}
