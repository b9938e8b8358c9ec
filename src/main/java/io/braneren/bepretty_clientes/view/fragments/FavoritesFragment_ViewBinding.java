/*
 * Connects FavoritesFragment to its layout. The constructor looks up four views by id into the
 * fragment's fields and wires the search button to onClickSearchVenues, and unbind undoes both.
 */
package io.braneren.bepretty_clientes.view.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.braneren.bepretty_clientes.R;

public class FavoritesFragment_ViewBinding implements Unbinder {
  private FavoritesFragment target;

  private View searchVenuesView;

  public FavoritesFragment_ViewBinding(final FavoritesFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the layout lacks the id, naming the field in the message.
    target.favoriteVenueListView = Utils.findRequiredViewAsType(source, R.id.favoriteVenuesList, "field 'favoriteVenueListView'", ListView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.favorites_empty_layout, "field 'emptyView'");
    target.mFavoritesLoader = Utils.findRequiredView(source, R.id.favoritesLoader, "field 'mFavoritesLoader'");
    target.mSwipeRefreshFavorites = Utils.findRequiredViewAsType(source, R.id.swipeRefreshFavorites, "field 'mSwipeRefreshFavorites'", SwipeRefreshLayout.class);
    searchVenuesView = Utils.findRequiredView(source, R.id.searchVenues, "method 'onClickSearchVenues'");
    // Clicks are debounced, so rapid repeat taps do not each start a search.
    searchVenuesView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchVenues(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FavoritesFragment target = this.target;
    // A second unbind throws instead of running twice; the fragment calls it once per view, in
    // onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.favoriteVenueListView = null;
    target.emptyView = null;
    target.mFavoritesLoader = null;
    target.mSwipeRefreshFavorites = null;

    searchVenuesView.setOnClickListener(null);
    searchVenuesView = null;
  }
}
