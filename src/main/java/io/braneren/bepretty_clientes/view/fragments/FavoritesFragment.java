/*
 * Shows the user's favorite venues in a pull-to-refresh list and keeps that list in step with a
 * favorites repository. Fetches start from onResume, a swipe or refresh(), and go through
 * fetchFavorites, which lets only one run at a time. They end in callbacks on a nested listener
 * that is registered in onActivityCreated and removed in onDestroy. That listener turns fetched
 * favorites into list items with distances from the user's location, drops items the user
 * unfavorites, and reports failures in a snackbar. The isViewDestroyed and isRetrievingFavorites
 * flags are shared between the fragment and the listener, so late callbacks neither touch unbound
 * views nor block later fetches.
 */
package io.braneren.bepretty_clientes.view.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.braneren.bepretty_clientes.LocationService;
import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.models.FavoriteVenue;
import io.braneren.bepretty_clientes.models.Venue;
import io.braneren.bepretty_clientes.models.VenueItem;
import io.braneren.bepretty_clientes.repositories.FavoriteVenuesRepository;
import io.braneren.bepretty_clientes.repositories.impl.FavoriteVenuesRepositoryImpl;
import io.braneren.bepretty_clientes.util.Analytics;
import io.braneren.bepretty_clientes.util.Libcomun;
import io.braneren.bepretty_clientes.util.Utils;
import io.braneren.bepretty_clientes.view.activity.HomePageActivity;
import io.braneren.bepretty_clientes.view.adapters.VenueItemsListAdapter;
import io.braneren.bepretty_clientes.view.interfaces.Action;
import io.braneren.bepretty_clientes.view.interfaces.OnActionClickListener;
import io.braneren.bepretty_clientes.view.util.HomePageViewPagerHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment {

    /**
     * True from the start of a fetch until onFavoritesFetched or onFail clears it; while it is
     * set, further fetchFavorites calls do nothing.
     */
    boolean isRetrievingFavorites = false;
    /**
     * Cleared in onCreateView and set in onDestroyView; the listener checks it before touching any
     * bound view.
     */
    boolean isViewDestroyed;

    FavoriteVenuesRepository mFavoriteVenuesRepository = new FavoriteVenuesRepositoryImpl();

    /**
     * Backs the adapter; the listener clears it, refills it, and removes unfavorited items from
     * it.
     */
    private ArrayList<VenueItem> mVenuesList;

    @BindView(R.id.favoriteVenuesList)
    ListView favoriteVenueListView;

    @BindView(R.id.favorites_empty_layout)
    View emptyView;

    @BindView(R.id.favoritesLoader)
    View mFavoritesLoader;

    @BindView(R.id.swipeRefreshFavorites)
    SwipeRefreshLayout mSwipeRefreshFavorites;

    OnActionClickListener onClickSearchFavoritesListener;
    Unbinder unbinder;
    FavoriteVenuesRepositoryListener favoriteVenuesRepositoryListener;

    private Context context;
    private VenueItemsListAdapter venueItemsListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // The host must handle actions, because the search button forwards GO_TO_SEARCH to it.
        if( !(getContext() instanceof OnActionClickListener) ) {
            throw new RuntimeException("Context must implement OnActionClickListener");
        }

        onClickSearchFavoritesListener = (OnActionClickListener) getContext();

        // The scroll listener is only installed when the helper finds a pager for this context.
        final ViewPager viewPager = HomePageViewPagerHelper.getViewPager(getContext());
        if (viewPager != null) {
            favoriteVenueListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Elevation needs API 21. While the list can still scroll up, the pager gets 0
                    // elevation; at the top of the list it gets 4 dp, converted to pixels for this
                    // screen's density.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (favoriteVenueListView.canScrollVertically(-1)) {
                            viewPager.setElevation(0);
                        } else {
                            viewPager.setElevation(Utils.dipToPixels(getContext(), 4));
                        }
                    }
                }
            });
        }

        isViewDestroyed = false;
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Kept for fetches and location lookups; refresh() treats null here as not ready yet.
        context = getActivity();
        // A new empty list is made each time the activity is created, before any fetch result can
        // arrive.
        mVenuesList = new ArrayList<>();
        setSwipeListener();

        // A recreated view replaces the listener of the view before.
        if (favoriteVenuesRepositoryListener != null) mFavoriteVenuesRepository.removeListener(favoriteVenuesRepositoryListener);
        favoriteVenuesRepositoryListener = new FavoriteVenuesRepositoryListener(this);
        mFavoriteVenuesRepository.addListener(favoriteVenuesRepositoryListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Analytics.getInstance().trackDidEnterFavouritesScreen();
        }
    }

    private void fetchFavorites() {
        // A swipe that arrives while onResume's fetch is still running returns here, so only one
        // request is in flight.
        if (isRetrievingFavorites) return;
        isRetrievingFavorites = true;

        // Results are not returned here; they arrive later on the registered listener.
        mFavoriteVenuesRepository.fetchFavorites(context);
    }

    private void setSwipeListener(){
        mSwipeRefreshFavorites.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchFavorites();

            }
        });
    }

    public void refresh() {
        /* Skip the refresh while there is no context or the views are not bound,
           to avoid a null pointer exception.
        */
        if (context == null || unbinder == null) return;

        // The spinner is shown before fetching; if a fetch is already running, that fetch's
        // callback turns it off.
        mSwipeRefreshFavorites.setRefreshing(true);
        fetchFavorites();
    }

    // [START] Load Venues

    protected ArrayList<VenueItem> loadVenueItems(List<FavoriteVenue> favoriteVenues) {
        // Appends to mVenuesList and returns that same list, so callers must clear it first or old
        // items stay in front. A distance is only set when the user location is known and both
        // coordinates are nonzero, so a favorite with latitude 0 gets no distance.
        Location userLocation = LocationService.getInstance().getUserLocation(context);
        VenueItem venueItem;

        for (FavoriteVenue favorite : favoriteVenues) {
            Location location = null;
            if (userLocation != null && favorite.geolat != 0 && favorite.geolng != 0) {
                location = new Location("");
                location.setLatitude(favorite.geolat);
                location.setLongitude(favorite.geolng);
            }

            venueItem = new VenueItem();
            // The id is stored as a string, so 42 becomes "42"; onVenueUnfavorited compares
            // against the same form.
            venueItem.setId("" + favorite.id);
            venueItem.setName(favorite.name);
            venueItem.setAddress(favorite.address);
            // The rating is rounded to a whole number: 4.5 becomes 5 and 4.4 becomes 4.
            venueItem.setRating(Math.round(favorite.rating_decimal));
            venueItem.setImageUrl(favorite.favorite_venue_mobile_thumbnail);
            venueItem.setUriResource(favorite.resource_uri);
            venueItem.setIsFavorited(true);

            if (location != null)
                venueItem.setDistance(Libcomun.distanceFormatted(userLocation.distanceTo(location)));

            mVenuesList.add(venueItem);
        }

        return mVenuesList;
    }

    // [END]

    public void onClickSearchVenues(View view) {
        onClickSearchFavoritesListener.onAction(Action.GO_TO_SEARCH);
    }

    @Override
    public void onResume() {
        super.onResume();

        // If fetchFavorites throws, the home activity is started in a new task that clears the old
        // one.
        try {
            fetchFavorites();

            Log.e("DEBUG", "onResume of Fragment");
        } catch (Exception e) {
            e.printStackTrace();

            /*reload home*/
            Intent intent = new Intent().setClass(context, HomePageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // This is set before unbinding so that callbacks arriving afterwards skip the views that
        // unbind sets to null.
        isViewDestroyed = true;
        unbinder.unbind();
        // Null here makes refresh() return early until onCreateView binds the views again.
        unbinder = null;
    }

    @Override
    public void onDestroy() {
        // The repository stops calling back once the fragment itself is gone.
        mFavoriteVenuesRepository.removeListener(favoriteVenuesRepositoryListener);
        super.onDestroy();
    }

    /**
     * Receives repository callbacks for the fragment through a weak reference; each callback first
     * checks that the fragment still exists.
     */
    private static class FavoriteVenuesRepositoryListener implements FavoriteVenuesRepository.Listener {

        private final WeakReference<FavoritesFragment> mFragment;

        FavoriteVenuesRepositoryListener(FavoritesFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onFavoritesFetched(List<FavoriteVenue> favoriteVenues) {
            FavoritesFragment fragment = mFragment.get();
            // The listener holds the fragment weakly so the repository does not keep it alive.
            // Bound views are null after unbind, so results that arrive after onDestroyView are
            // dropped, once the fetch is marked as over.
            if (fragment == null) return;

            fragment.isRetrievingFavorites = false;
            if (fragment.isViewDestroyed) return;
            fragment.mSwipeRefreshFavorites.setRefreshing(false);
            fragment.mFavoritesLoader.setVisibility(View.GONE);
            // The list is cleared before loadVenueItems appends to it; without this, new favorites
            // would follow the old ones.
            fragment.mVenuesList.clear();

            fragment.mVenuesList = fragment.loadVenueItems(favoriteVenues);
            // The list is shown by default, then swapped for the empty layout when no favorites
            // came back.
            fragment.emptyView.setVisibility(View.GONE);
            fragment.favoriteVenueListView.setVisibility(View.VISIBLE);

            if (fragment.mVenuesList.isEmpty()) {
                fragment.favoriteVenueListView.setVisibility(View.GONE);
                fragment.emptyView.setVisibility(View.VISIBLE);
            }

            // A new adapter is built on each fetch, wrapping the refilled list.
            fragment.venueItemsListAdapter = new VenueItemsListAdapter(fragment.getContext(), fragment.mVenuesList, false);
            fragment.favoriteVenueListView.setAdapter(fragment.venueItemsListAdapter);
        }

        @Override
        public void onVenueFavorited(Venue venue) {

        }

        @Override
        public void onVenueUnfavorited(Venue unfavoritedVenue) {
            FavoritesFragment fragment = mFragment.get();
            if (fragment == null || fragment.isViewDestroyed) return;

            // Items are matched by string id. The break right after remove stops the for-each
            // before its iterator sees the changed list and throws
            // ConcurrentModificationException.
            for (VenueItem venueItem : fragment.mVenuesList) {
                if (venueItem.getId().equals("" + unfavoritedVenue.id)) {
                    fragment.mVenuesList.remove(venueItem);
                    fragment.venueItemsListAdapter.notifyDataSetChanged();
                    break;
                }
            }

            // Removing the last favorite brings up the empty layout.
            if (fragment.mVenuesList.isEmpty()) fragment.emptyView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFail(String message) {
            FavoritesFragment fragment = mFragment.get();
            // The activity is needed because the snackbar attaches to its content view, which
            // still exists after this fragment's view is gone.
            if (fragment == null || fragment.getActivity() == null) return;

            // Cleared so that the next swipe or resume can fetch again.
            fragment.isRetrievingFavorites = false;
            if (!fragment.isViewDestroyed) fragment.mSwipeRefreshFavorites.setRefreshing(false);
            Snackbar.make(fragment.getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
        }
    }
}
