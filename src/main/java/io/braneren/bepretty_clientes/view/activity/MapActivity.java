/*
 * Shows a map of venues for one category taken from the launching intent, with a horizontal
 * carousel of the same venues below it. Startup runs onCreate into setMapView, which picks an
 * initial center and asks the MapView for its map; onMapReady then installs the camera, marker and
 * info-window listeners and only after that starts location updates. Each camera change fetches
 * venues for the visible bounds, and loadVenueItems turns them into VenueItem objects cached by
 * id, adds markers for new ids and feeds the carousel adapter. Marker snippets pack distance,
 * image URL, rating and id joined by "&&", which the info-window adapter and click listener split
 * apart again. The location toggle, neighbourhood selection and location callbacks share
 * userLocation, showUserLocation and selectedNeighborhoods to decide where zoomOnCoordinates
 * points the camera.
 */
package io.braneren.bepretty_clientes.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import io.braneren.bepretty_clientes.LocationService;
import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.config.CountryConfiguration;
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory;
import io.braneren.bepretty_clientes.models.Category;
import io.braneren.bepretty_clientes.models.Coordinate;
import io.braneren.bepretty_clientes.models.Neighborhood;
import io.braneren.bepretty_clientes.models.Venue;
import io.braneren.bepretty_clientes.models.VenueItem;
import io.braneren.bepretty_clientes.repositories.NeighborhoodRepository;
import io.braneren.bepretty_clientes.repositories.VenuesRepository;
import io.braneren.bepretty_clientes.repositories.impl.NeighborhoodRepositoryImpl;
import io.braneren.bepretty_clientes.repositories.impl.VenuesRepositoryImpl;
import io.braneren.bepretty_clientes.util.Analytics;
import io.braneren.bepretty_clientes.util.Libcomun;
import io.braneren.bepretty_clientes.view.adapters.VenuesRecyclerAdapter;
import io.braneren.bepretty_clientes.view.components.CustomStaticRatingBar;
import io.braneren.bepretty_clientes.view.components.MyLocationBtnView;
import io.braneren.bepretty_clientes.view.components.NeighborhoodSearchPlaceholderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapActivity extends BaseActivity implements LocationListener, OnMapReadyCallback {

    /**
     * The text that string concatenation writes for a null value when addVenueMarkers builds a
     * snippet; the info window compares snippet parts against it to tell a missing distance or
     * rating from a real one.
     */
    public static final String NULL = "null";
    private static final String TAG = "MapActivity";

    /**
     * Source of the venue lists fetched in getVenueListWithBoundaries for the visible map area.
     */
    public VenuesRepository mVenuesRepository = new VenuesRepositoryImpl();

    public GoogleMap map;
    /**
     * Initial camera target chosen in setMapView, either the user's position or the country
     * default; findNearestNeighborhoodTask also uses it as the reference point when userLocation
     * is null.
     */
    LatLng center = null;

    ProgressBar venuesLoader;
    RecyclerView venuesRecycleView;
    public VenuesRecyclerAdapter mVenuesAdapter;

    /**
     * Last marker tapped; used to close its info window when neighbourhoods are picked and to
     * check, in the delayed re-show, that the same marker is still the open one.
     */
    Marker openMarker;

    public NeighborhoodSearchPlaceholderView searchNeighborhoodLayout;
    /**
     * Set only once, from the first list the search view delivers; later deliveries are ignored
     * because of the null check in the listener.
     */
    List<Neighborhood> mNeighborhoodList;
    public NeighborhoodRepository mNeighborhoodRepository = new NeighborhoodRepositoryImpl();
    LocationManager mLocationManager;
    /**
     * Latest known device position, shared by the camera framing, the venue distances and the
     * nearest-neighbourhood search; onProviderDisabled sets it back to null.
     */
    Location userLocation;

    LocationService locationService;

    Category selectedCategory;

    /**
     * True while a marker info window stands in for the carousel; set in getInfoWindow, cleared by
     * map taps and neighbourhood selection, and checked after each fetch before the carousel is
     * shown again.
     */
    boolean isShowingPinInfo = false;

    Context context;

    //Caches the venues when scrolling so in case they are loaded again just add the already created items
    Map<Integer, VenueItem> venueItems = new HashMap<>();

    /**
     * Replaced with the search view's current selection; the centre of each one is framed together
     * with the user position when the camera moves.
     */
    List<Neighborhood> selectedNeighborhoods = new ArrayList<>();

    MyLocationBtnView myLocationBtn;
    /**
     * Whether the camera framing includes the user's position; starts false and is flipped through
     * setMyLocation.
     */
    private boolean showUserLocation = false;

    MapView mapView;

    /**
     * Turning the toggle on asks LocationService for a position; with none it shows the GPS
     * snackbar, turns the toggle back off and returns without moving the camera. Otherwise it
     * gathers the user position, if on, plus each selected neighbourhood centre and hands them to
     * zoomOnCoordinates. Example: toggle on with two neighbourhoods gives three points framed by
     * bounds; toggle off with none selected gives an empty list, which zoomOnCoordinates replaces
     * with the country default.
     */
    public void setShowUserLocation(boolean pIsShown) {
        showUserLocation = pIsShown;
        myLocationBtn.setSelected(pIsShown);

        List<LatLng> positions = new ArrayList<>();
        if(showUserLocation) {
            userLocation = locationService.getUserLocation(context);
            if(userLocation == null) {
                Libcomun.bpSnackbarStandard(this, mapView, getString(R.string.activate_gps_txt), 0);
                showUserLocation = false;
                myLocationBtn.setSelected(false);
                return;
            }

            LatLng userLocationCoordinates = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
            positions.add(userLocationCoordinates);
        }

        if (selectedNeighborhoods.size() > 0) {
            for (Neighborhood neighborhood : selectedNeighborhoods) {
                LatLng neighborhoodCoordinates = new LatLng(neighborhood.getCenter().getLat(), neighborhood.getCenter().getLng());
                positions.add(neighborhoodCoordinates);
            }
        }
        // Needs map to be set already, because zoomOnCoordinates animates it directly.
        zoomOnCoordinates(positions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_view);
        ButterKnife.bind(this);

        final Bundle bundle = getIntent().getExtras();

        context = this;

        locationService = LocationService.getInstance();

        // With no extras at all, bundle is null and getSerializable throws; the catch shows a
        // snackbar and finishes before the map or toolbar are set up. A bundle that lacks the key
        // gives null, and an empty Category is used instead.
        try {
            selectedCategory = (Category) bundle.getSerializable("selected_category");
            if (selectedCategory == null) {
                selectedCategory = new Category();
            }
        } catch (Exception e) {
            Libcomun.bpSnackbarStandard(this, mapView, getString(R.string.cannot_load_category), 0);
            finish();
            return;
        }

        Analytics.getInstance().trackMapOpened(selectedCategory.id, selectedCategory.name);

        initializeToolbar();

        // MapView needs its onCreate call before getMapAsync, so this must come before setMapView.
        initializeMap();

        setMapView();
        // Keeps the location button drawn above the map view.
        myLocationBtn.bringToFront();
    }

    /**
     * Checks the GPS and network providers in separate try blocks, so a failure on one does not
     * skip the other; a failed check counts as disabled and shows its own snackbar. With both off
     * only a message appears and no updates are registered. With at least one on, LocationService
     * starts updates and this activity is added as its listener, which is how onLocationChanged
     * and the provider callbacks reach it.
     */
    private void setupLocationManager() {
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean isGpsEnabled = false;
        boolean isNetworkEnabled = false;

        try {
            isGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {
            Libcomun.bpSnackbarStandard(this, mapView, getString(R.string.error_obtaining_gps), 0);
        }

        try {
            isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {
            Libcomun.bpSnackbarStandard(this, mapView, getString(R.string.error_obtaining_network), 0);
        }

        if(!isGpsEnabled && !isNetworkEnabled) {
            //No provider is enabled
            //show message
            Libcomun.bpSnackbarStandard(this, mapView, getString(R.string.activate_gps_txt), 0);
        } else {
            //we at least have one option
            locationService.enableLocationUpdates(getApplicationContext());
            locationService.addListener(this);
        }
    }

    private void initializeMap() {
        // Passes no saved state, so the MapView starts fresh each time the activity is created.
        mapView.onCreate(null);
    }

    /**
     * Reads the country configuration from the stored country code, initialises the Maps SDK and
     * checks Play services. Only the SUCCESS case picks a center and requests the map, so with
     * missing or outdated services onMapReady is never requested and only a log line is written;
     * other result codes match no case and do nothing. Any exception in the whole sequence is
     * logged and swallowed.
     */
    private void setMapView() {
        try {
            CountryConfiguration countryConfiguration = CountryConfigurationFactory.get(Libcomun.getStoredCountryCode(this));

            MapsInitializer.initialize(this);

            int playServicesCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            switch (playServicesCode) {
                case ConnectionResult.SUCCESS:
                    //The Google Play services APK is up to date.
                    if (mapView != null) {

                        try {
                            //use the last known user position if there is one
                            Location lastKnownLocation = locationService.getUserLocation(this);
                            if (lastKnownLocation != null) {
                                userLocation = lastKnownLocation;
                            }

                            // showUserLocation is still false when this runs from onCreate, so
                            // center starts at the country's default. If it were true with no
                            // known location, the null dereference falls into the catch and the
                            // default is used.
                            if (showUserLocation) {
                                center = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
                            } else {
                                center = new LatLng(countryConfiguration.getLat(), countryConfiguration.getLng());
                            }
                        } catch (Exception e) {
                            center = new LatLng(countryConfiguration.getLat(), countryConfiguration.getLng());
                        }
                        // onMapReady arrives later through this callback; listeners and location
                        // setup wait for it.
                        mapView.getMapAsync(this);
                    }


                    break;

                case ConnectionResult.SERVICE_MISSING:
                    Log.d("MapActivity", "SERVICE MISSING");
                    // Google Play services is missing on this device.
                    break;

                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    //The installed version of Google Play services is out of date.
                    Log.d("MapActivity", "SERVICE_VERSION_UPDATE_REQUIRED");
                    break;
            }


        } catch (Exception e) {
            Log.d("MapActivity", "Error cargando mapa");
        }
    }

    /**
     * Uses the toolbar as the action bar with the up arrow and no title, then wires the
     * neighbourhood search view to its repository and to two listeners: one for the loaded list
     * and one for the user's selection.
     */
    private void initializeToolbar() {
        Toolbar myToolbar = findViewById(R.id.toolbar_map_view);
        setSupportActionBar(myToolbar);
        //Hide activity title and show the up button
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //setup neighborhood autocomplete
        searchNeighborhoodLayout = findViewById(R.id.search_neighborhood_layout);
        searchNeighborhoodLayout.setNeighborhoodRepository(mNeighborhoodRepository);
        searchNeighborhoodLayout.setOnNeighborhoodsReceivedListener(new NeighborhoodSearchPlaceholderView.OnNeighborhoodsReceivedListener() {
            @Override
            public void onNeighborhoodsReceived(List<Neighborhood> neighborhoods) {
                // Only the first list is kept and starts the nearest-neighbourhood search; any
                // later list is dropped.
                if(mNeighborhoodList == null) {
                    mNeighborhoodList = neighborhoods;
                    //find nearest neighborhood when received.
                    findNearestNeighborhoodTask();
                }
            }
        });
        searchNeighborhoodLayout.setOnNeighborhoodSelectedListener(new NeighborhoodSearchPlaceholderView.OnNeighborhoodSelectedListener() {
            @Override
            public void onNeighborhoodSelected(List<Neighborhood> neighborhoods) {
                // Picking neighbourhoods ends the pin-info state, so the next venue fetch shows
                // the carousel again.
                isShowingPinInfo = false;

                selectedNeighborhoods = neighborhoods;
                List<LatLng> positions = new ArrayList<>();
                if (selectedNeighborhoods.size() > 0) {
                    for (Neighborhood neighborhood : selectedNeighborhoods) {
                        LatLng neighborhoodCoordinates = new LatLng(neighborhood.getCenter().getLat(), neighborhood.getCenter().getLng());
                        positions.add(neighborhoodCoordinates);
                    }
                }
                // Unlike setShowUserLocation, this uses the cached userLocation without asking
                // LocationService, and leaves the user out when it is null.
                if (showUserLocation && userLocation != null) {
                    LatLng userLocationCoordinates = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
                    positions.add(userLocationCoordinates);
                }

                zoomOnCoordinates(positions);

                // Closes the open info window so it does not stay over the new framing.
                if(openMarker != null && openMarker.isInfoWindowShown()) {
                    openMarker.hideInfoWindow();
                }
            }
        });
    }

    /**
     * An empty list gets the country default appended, which also changes the caller's list. One
     * point zooms to level 13 centred on it; two or more are framed by their bounds with 100 px
     * padding. Example: the user and one neighbourhood give a bounds box containing both, with 100
     * px left free on each side. map must already be set by onMapReady.
     */
    private void zoomOnCoordinates(List<LatLng> pCoordinates) {
        if (pCoordinates.size() == 0) {
            //Zoom to default location as there are no preferences selected and the user location is not enabled
            CountryConfiguration countryConfiguration = CountryConfigurationFactory.get(Libcomun.getStoredCountryCode(this));
            pCoordinates.add(new LatLng(countryConfiguration.getLat(), countryConfiguration.getLng()));
        }

        CameraUpdate cameraUpdate;
        if (pCoordinates.size() == 1) {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(pCoordinates.get(0), 13);
            map.animateCamera(cameraUpdate);
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng coordinate : pCoordinates) {
                builder.include(coordinate);
            }

            LatLngBounds bounds = builder.build();
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 100);
            map.animateCamera(cameraUpdate);
        }
    }

    private void findNearestNeighborhoodTask() {
        // Picks the neighbourhood whose centre is closest to the user, or to center when the user
        // location is unknown. Starting from Float.MAX_VALUE means the first neighbourhood always
        // wins the first comparison. An empty list, or any exception, gives null.
        AsyncTask<Object, Void, Neighborhood> nearestNeighborhoodTask = new AsyncTask<Object, Void, Neighborhood>() {
            @Override
            protected Neighborhood doInBackground(Object... objects) {

                Neighborhood neighborhood = null;
                try {
                    Log.d("MapActivity", "Trying to find nearest Neighborhood");

                    float shortestDistance = Float.MAX_VALUE;

                    Location centerLocation;
                    if (userLocation != null) {
                        centerLocation = userLocation;
                    } else {
                        centerLocation = new Location("");
                        centerLocation.setLatitude(center.latitude);
                        centerLocation.setLongitude(center.longitude);
                    }

                    for (Neighborhood currentNeighborhood : mNeighborhoodList) {
                        Location neighborhoodCenter = new Location("");
                        neighborhoodCenter.setLatitude(currentNeighborhood.getCenter().getLat());
                        neighborhoodCenter.setLongitude(currentNeighborhood.getCenter().getLng());

                        float distance = centerLocation.distanceTo(neighborhoodCenter);

                        if (distance < shortestDistance) {
                            shortestDistance = distance;
                            neighborhood = currentNeighborhood;
                        }
                    }
                } catch (Exception ex) {
                    return null;
                }

                return neighborhood;
            }

            @Override
            protected void onPostExecute(Neighborhood neighborhood) {
            }
        };

        nearestNeighborhoodTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_options; returning true lets the menu be shown.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        finish();

        return true;
    }

    /**
     * Flips the toggle; setShowUserLocation may turn it straight back off when no position is
     * known.
     */
    public void setMyLocation() {
        setShowUserLocation(!showUserLocation);
    }

    /**
     * A null fix is ignored. With no position yet, the first fix is taken; after that a fix
     * replaces it only when more than 500 m away. Example: a fix 300 m off keeps the old position,
     * one 600 m off replaces it. Neither the camera nor the venue list is updated here.
     */
    public void onLocationChanged(Location location) {
        if(userLocation != null && location != null) {
            if (userLocation.distanceTo(location) > 500) {
                userLocation = location;
            }
        }
        else if(location != null) {
            userLocation = location;
        }
    }

    /**
     * OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE show a snackbar and are tracked; AVAILABLE is
     * only tracked; any other status is ignored.
     */
    public void onStatusChanged(String provider, int status, Bundle extras) {
        switch(status) {
            case LocationProvider.OUT_OF_SERVICE:
                Libcomun.bpSnackbarStandard(this, mapView, getString(R.string.error_obtaining_gps), 0);
                Analytics.getInstance().trackOnLocationStatusChanged("OUT_OF_SERVICE");
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                Libcomun.bpSnackbarStandard(this, mapView, getString(R.string.gps_temporarily_unavailable), 0);
                Analytics.getInstance().trackOnLocationStatusChanged("TEMPORARILY_UNAVAILABLE");
                break;
            case LocationProvider.AVAILABLE:
                Analytics.getInstance().trackOnLocationStatusChanged("AVAILABLE");
                break;
        }
    }

    /**
     * Only tracked and logged; userLocation stays as it was until the next onLocationChanged.
     */
    public void onProviderEnabled(String provider) {
        Analytics.getInstance().trackOnLocationStatusChanged("ENABLED");
        Log.d(TAG, provider + " Provider Enabled");
    }

    /**
     * Fires for either provider. Clearing userLocation first means later venue distances and the
     * nearest search ignore the old fix; turning the toggle off then reframes the camera on the
     * selected neighbourhoods or on the country default.
     */
    public void onProviderDisabled(String provider) {
        userLocation = null;
        setShowUserLocation(false);
        Libcomun.bpSnackbarStandard(this, mapView, getString(R.string.no_gps), 0);
        Analytics.getInstance().trackOnLocationStatusChanged("DISABLED");
        Log.d(TAG, provider + " Provider Disabled");
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        // The location layer turned off in onPause comes back.
        if (map != null) {
            setMyLocationEnabled(map, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        if (map != null) {
            setMyLocationEnabled(map, false);
        }
    }

    @Override
    protected void onDestroy() {
        locationService.removeListener(this);
        locationService.disableLocationUpdates(getApplicationContext());

        // Unset when onCreate finished early for want of extras.
        if (searchNeighborhoodLayout != null) searchNeighborhoodLayout.destroy();

        if (mapView != null) {
            mapView.onDestroy();
        }
        if (map != null) {
            setMyLocationEnabled(map, false);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * The Maps SDK throws a SecurityException when the location layer is enabled without
     * permission, so the call is made only when coarse or fine location is granted; otherwise it
     * silently does nothing.
     */
    private void setMyLocationEnabled(GoogleMap googleMap, boolean isEnable) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(isEnable);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Every camera move, including the start-up animation and the zoom after a marker tap,
        // fetches venues for the visible rectangle, passed as its south-west and north-east
        // corners.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
                double southwestLatitude = bounds.southwest.latitude;
                double southwestLongitude = bounds.southwest.longitude;
                double northeastLatitude = bounds.northeast.latitude;
                double northeastLongitude = bounds.northeast.longitude;
                getVenueListWithBoundaries(
                        southwestLatitude,
                        southwestLongitude,
                        northeastLatitude,
                        northeastLongitude
                );
            }
        });

        if (map == null) {
            // Either Map Fragment not found OR map is not inside of Fragment
            Log.d("MapActivity", "Map Fragment Not Found or no Map in it!!");
        }

        // getInfoWindow returns a full custom view, so the SDK never asks getInfoContents. The
        // window is drawn as a snapshot of that view, so an image Picasso finishes loading later
        // shows only after showInfoWindow runs again, as in the delayed call of the marker click
        // listener.
        map.setInfoWindowAdapter(
                new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(final Marker marker) {
                        isShowingPinInfo = true;
                        // Hides the carousel while the info window shows the venue card.
                        venuesRecycleView.setVisibility(View.GONE);

                        View v = getLayoutInflater().inflate(R.layout.venue_item_carousel, null);
                        TextView venueName = v.findViewById(R.id.venueName);
                        TextView distance = v.findViewById(R.id.distanceLabel);
                        ImageView venueImage = v.findViewById(R.id.venueImage);
                        CustomStaticRatingBar ratingBar = v.findViewById(R.id.ratingLayout);

                        venueName.setText(marker.getTitle());
                        // The snippet has the form distance&&imageUrl&&rating&&id, as built in
                        // addVenueMarkers. Example: "null&&img&&4&&17" hides the distance label,
                        // shows four rating units, loads img and leaves id 17 for the click
                        // listener.
                        String[] snippetParts = marker.getSnippet().split("&&");
                        String distanceValue = snippetParts[0];
                        String ratingValue = snippetParts[2];

                        // A "null" rating leaves the bar at its default value.
                        if (!NULL.equals(ratingValue)) {
                            ratingBar.setRating(Integer.parseInt(ratingValue));
                        }

                        if (!NULL.equals(distanceValue)) {
                            distance.setVisibility(View.VISIBLE);
                            distance.setText(distanceValue);
                        } else {
                            distance.setVisibility(View.GONE);
                        }

                        // The placeholder drawable is shown until the image arrives.
                        Picasso.with(MapActivity.this).load(snippetParts[1])
                                .placeholder(R.drawable.item_placeholder)
                                .into(venueImage);

                        return v;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                }
        );

        map.setOnMarkerClickListener(
                new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {
                        openMarker = marker;
                        openMarker.showInfoWindow();

                        // Zooms in or out by moving the camera.
                        CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 13);
                        map.animateCamera(zoom);

                        // The Handler is bound to the looper of the thread handling the tap.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Only while the window is still open for this marker.
                                if (isShowingPinInfo && marker.equals(openMarker)) marker.showInfoWindow();
                            }
                        }, 5000);

                        return true;
                    }
                }
        );

        map.setOnMapClickListener(
                new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        isShowingPinInfo = false;
                        venuesRecycleView.setVisibility(View.VISIBLE);
                    }
                }
        );

        map.setOnInfoWindowClickListener(
                new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        try {
                            venuesRecycleView.setVisibility(View.VISIBLE);
                            String[] snippetParts = marker.getSnippet().split("&&");

                            startVenueDetailActivity(snippetParts[3], marker.getTitle());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        // The zoom is set at level 13 first, then the camera animates to center over 1750 ms.
        // Location setup waits until the map exists, because later callbacks such as
        // onProviderDisabled use map through zoomOnCoordinates.
        map.setIndoorEnabled(true);
        map.moveCamera(CameraUpdateFactory.zoomTo(13.0f));
        setMyLocationEnabled(map, true);

        // Only the SDK's own location button is hidden; the location dot itself stays on.
        map.getUiSettings().setMyLocationButtonEnabled(false);

        if(center != null) {
            map.animateCamera(CameraUpdateFactory.newLatLng(center), 1750, null);
        }
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        setupLocationManager();
    }

    /**
     * Hides the carousel and shows the loader, then fetches venues for the selected category
     * within the given box. Both callbacks hide the loader; an error is only logged. An empty
     * result returns early, leaving the carousel hidden and the adapter's old items in place. The
     * first non-empty result creates the adapter and sets up the carousel once; later ones replace
     * its data. The carousel comes back only when no info window is open.
     */
    public void getVenueListWithBoundaries(double southwestLatitude, double southwestLongitude, double northeastLatitude, double northeastLongitude) {
        if (venuesRecycleView.getVisibility() == View.VISIBLE) {
            venuesRecycleView.setVisibility(View.GONE);
        }
        venuesLoader.setVisibility(View.VISIBLE);
        mVenuesRepository.fetchVenueListWithBoundaries(
                context,
                selectedCategory.id,
                southwestLatitude,
                southwestLongitude,
                northeastLatitude,
                northeastLongitude,
                new VenuesRepository.VenuesListCallback() {
                    @Override
                    public void onError(String errorMessage, Integer code) {
                        venuesLoader.setVisibility(View.GONE);
                        Log.d("Error", errorMessage);
                    }

                    @Override
                    public void onDataFetched(List<Venue> venueList) {
                        venuesLoader.setVisibility(View.GONE);
                        if (venueList.isEmpty()) {
                            return;
                        }

                        List<VenueItem> items = loadVenueItems(venueList);
                        if (mVenuesAdapter == null) {
                            mVenuesAdapter = new VenuesRecyclerAdapter(MapActivity.this, items, R.layout.venue_item_carousel);
                            if (venuesRecycleView != null) {
                                // A horizontal layout with circular scrolling; the zoom listener
                                // scales items by their distance from the centre, and
                                // CenterScrollListener snaps the nearest item to the centre after
                                // a scroll.
                                final CarouselLayoutManager layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, true);
                                layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
                                venuesRecycleView.setLayoutManager(layoutManager);
                                venuesRecycleView.setHasFixedSize(true);
                                venuesRecycleView.setAdapter(mVenuesAdapter);
                                // enable center post scrolling
                                venuesRecycleView.addOnScrollListener(new CenterScrollListener());
                                venuesRecycleView.bringToFront();
                            }
                        } else {
                            mVenuesAdapter.setVenuesDataSet(items);
                        }
                        if (venuesRecycleView != null && !isShowingPinInfo) {
                            venuesRecycleView.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );
    }

    /**
     * The id comes from the snippet as text and is parsed to an int; a NumberFormatException is
     * left to the caller. The category is passed on, with is_promocion set to false and an empty
     * distance.
     */
    private void startVenueDetailActivity(String id, String venueName) {
        Intent intent = new Intent().setClass(this.context, VenueDetailActivity.class);
        intent.putExtra("venue_id", Integer.parseInt(id));
        intent.putExtra("venue_name", venueName);
        intent.putExtra("selected_category", selectedCategory);
        intent.putExtra("is_promocion", false);
        intent.putExtra("distance", "");
        this.context.startActivity(intent);
    }

    /**
     * Adds a marker only when the map exists and the venue has coordinates; every marker uses the
     * app icon, and the snippet packs distance, image URL, rating and id in the order the info
     * window reads them.
     */
    private void addVenueMarkers(VenueItem venue) {
        if(map != null && venue.getCoordinate().hasCoordinates()) {
            MarkerOptions options = new MarkerOptions()
                    .position(
                            new LatLng(
                                    venue.getCoordinate().getLat(),
                                    venue.getCoordinate().getLng()
                            )
                    )
                    .icon(
                            BitmapDescriptorFactory.fromResource(R.drawable.appicon)
                    )
                    .title(venue.getName())
                    .snippet(
                            venue.getDistance() +
                            "&&" + venue.getImageUrl() +
                            "&&" + venue.getRating() +
                            "&&" +
                            venue.getId()
                    );

            map.addMarker(options);
        }
    }

    /**
     * Builds the carousel list in the order of venueList. A new id gets a VenueItem, is cached in
     * venueItems and gets a marker; a cached id reuses the stored item, so it gets no second
     * marker and its distance is not recalculated even if the user has moved. Distance is filled
     * only when both the venue coordinates and userLocation are known.
     */
    private List<VenueItem> loadVenueItems(List<Venue> venueList) {
        List<VenueItem> items = new ArrayList<>();

        for (Venue venue : venueList) {
            if (!venueItems.containsKey(venue.id)) {
                VenueItem venueItem = new VenueItem();

                // Stored as text and parsed back to an int in startVenueDetailActivity.
                venueItem.setId("" + venue.id);
                venueItem.setName(venue.name);
                venueItem.setAddress(venue.address);
                // Math.round on the decimal rating rounds halves up: 3.5 gives 4, 3.49 gives 3,
                // 2.5 gives 3.
                venueItem.setRating(Math.round(venue.ratingDecimal));
                venueItem.setImageUrl(venue.getMainImage());
                venueItem.setUriResource(venue.getResourceUri());

                venueItem.setCoordinate(new Coordinate(venue.geolat, venue.geolng));
                if(venueItem.getCoordinate().hasCoordinates() && userLocation != null) {
                    Location venueLocation = new Location("");
                    venueLocation.setLatitude(venue.geolat);
                    venueLocation.setLongitude(venue.geolng);

                    float distanceInMeters = userLocation.distanceTo(venueLocation);
                    venueItem.setDistance(Libcomun.distanceFormatted(distanceInMeters));
                }

                items.add(venueItem);

                venueItems.put(venue.id, venueItem);
                addVenueMarkers(venueItem);
            } else {
                VenueItem venueItem = venueItems.get(venue.id);

                items.add(venueItem);
            }
        }
        return items;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("selected_category", selectedCategory);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        selectedCategory = (Category) savedInstanceState.getSerializable("selected_category");
    }
}
