/*
 * Shows a venue's contact tab: its description, a seven-day opening-hours table, a small
 * non-interactive map and buttons that hand off to navigation, ride, phone, SMS and WhatsApp apps.
 * newInstance stores the venue in the arguments bundle and the share listener on the instance.
 * onCreate reads the venue back, and onCreateView binds the views, fills in the description and
 * schedule, wires the buttons and starts the map. setMapView picks the camera center and asks for
 * the map asynchronously through a weakly held listener, and onMapReady draws the pin and moves
 * the camera. Once the map is ready it is kept in the field map, and the lifecycle callbacks
 * forward to the MapView and turn the my-location layer on or off depending on location
 * permission.
 */
package io.braneren.bepretty_clientes.view.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.config.CountryConfiguration;
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory;
import io.braneren.bepretty_clientes.models.Category;
import io.braneren.bepretty_clientes.models.Venue;
import io.braneren.bepretty_clientes.models.WeeklySchedule;
import io.braneren.bepretty_clientes.util.Analytics;
import io.braneren.bepretty_clientes.util.Libcomun;
import io.braneren.bepretty_clientes.util.Utils;
import io.braneren.bepretty_clientes.view.activity.HomePageActivity;
import io.braneren.bepretty_clientes.view.components.AppIntegrationButton;
import io.braneren.bepretty_clientes.view.util.AppIntegrationUtils;
import io.braneren.bepretty_clientes.view.util.ReadMoreSpannable;

import java.lang.ref.WeakReference;

/**
 * Implements OnMapReadyCallback itself, but the map is requested through OnMapReadyListener, which
 * forwards to this class's onMapReady.
 */
public class VenueContactsFragment extends Fragment implements OnMapReadyCallback{

    /**
     * Upper bound of the schedule loop, which runs i from 0 to 7 inclusive. Index 7 reaches the
     * default branch of buildScheduleTable, which returns before adding a row, so the table ends
     * up with seven day rows.
     */
    private int WEEKDAYS = 7;
    private Context context;
    public static int HEIGHT = 72;
    public static int WIDTH = 72;

    private Venue venue;

    /**
     * Null until onMapReady runs. The lifecycle methods test it before touching the my-location
     * layer.
     */
    private GoogleMap map;
    private LocationManager locationManager;
    /**
     * Camera target, computed in setMapView before getMapAsync is called and read later in
     * onMapReady. It stays null if setMapView throws before assigning it, and then the camera only
     * zooms.
     */
    private LatLng center = null;

    private Unbinder unbinder;
    /**
     * Kept on the instance rather than in the arguments bundle, and attached to the share menu
     * item in onPrepareOptionsMenu.
     */
    MenuItem.OnMenuItemClickListener shareListener;

    //         ----  UI Components ------

    @BindView(R.id.mapView)
    MapView mapView;
    @BindView(R.id.scrollView) ObservableScrollView scrollView;
    @BindView(R.id.weekly_schedule_table) TableLayout scheduleTable;
    @BindView (R.id.googleMapsButton) AppIntegrationButton googleMapsButton;
    @BindView (R.id.wazeButton) AppIntegrationButton wazeButton;
    @BindView (R.id.uberButton) AppIntegrationButton uberButton;
    @BindView (R.id.call) AppIntegrationButton callVenueButton;
    @BindView (R.id.whatsapp) AppIntegrationButton whatsappButton;
    @BindView (R.id.message) AppIntegrationButton messageButton;


    /**
     * Only the venue and the share listener are kept. The venue is serialized into the arguments
     * under the key "venue" so that onCreate can read it back.
     */
    public static VenueContactsFragment newInstance(int page, String title, Venue venue, Category category, MenuItem.OnMenuItemClickListener shareListener) {
        VenueContactsFragment contactsFragment = new VenueContactsFragment();
        contactsFragment.shareListener = shareListener;
        Bundle args = new Bundle();
        args.putSerializable("venue", venue);
        contactsFragment.setArguments(args);
        return contactsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // Relies on the arguments bundle set by newInstance, under the same "venue" key.
        venue = (Venue) getArguments().getSerializable("venue");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_venue_detail_contacto, container, false);
        TextView venueDesc = rootView.findViewById(R.id.venueDescription);
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);
        // Binding must happen before any use of the @BindView fields below, such as mapView and
        // the buttons.
        unbinder = ButterKnife.bind(this, rootView);
        // The placeholder text stays when the description is null or empty.
        venueDesc.setText(getString(R.string.no_information_str));

        if(venue.description!=null && !venue.description.isEmpty()) {
            venueDesc.setText(venue.description);
            // Readmore functionality when description text is large
            //Set Read More functionality for long descriptions
            ReadMoreSpannable readMoreSpannable = new ReadMoreSpannable(false, getResources().getColor(R.color.brand));
            readMoreSpannable.makeTextViewResizable(venueDesc, 144, "... ver más", true);
        }

        //Schedule
        if(venue.weeklySchedule!=null){
            // Rows are added only when a weekly schedule exists. With none, the table stays empty.
            int i = 0;
            while(i<=WEEKDAYS){
                // A fresh row is inflated for each day with no parent, and it is added to
                // scheduleTable only inside buildScheduleTable.
                TableRow tr = (TableRow) LayoutInflater.from(context).inflate(R.layout.attr_schedule_row, null);
                TextView dayLabel = tr.findViewById(R.id.dayabel);
                TextView startLabel = tr.findViewById(R.id.startLabel);
                TextView endLabel = tr.findViewById(R.id.endLabel);
                View separatorLine = tr.findViewById(R.id.separator_line);

                buildScheduleTable(i, venue.weeklySchedule, dayLabel, startLabel, endLabel, separatorLine, tr);
                i++;
            }
        }

        // Button state is set before the listeners are attached. The call button may be disabled
        // here even though handleDirectionsButtons still gives it a listener.
        presentAppIntegrationButtons();
        handleDirectionsButtons();

        // The MapView needs onCreate forwarded before getMapAsync is called in setMapView. Passing
        // null means no saved map state is restored.
        mapView.onCreate(null);
        setMapView();


        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_share,menu);

        super.onCreateOptionsMenu(menu, inflater);


    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        MenuItem shareMenuItem = menu.findItem(R.id.action_share);
        // Re-attached on every menu preparation, so the share item uses whichever listener
        // newInstance stored.
        shareMenuItem.setOnMenuItemClickListener(shareListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers the scroll view so the material view pager header follows this page's
        // scrolling. The null argument is the optional extra scroll listener.
        MaterialViewPagerHelper.registerScrollView(getActivity(), scrollView,null);
    }

    //Map Methods
    private void setMapView()
    {

        try {
            // An exception from any step below, including the Play Services check, is caught by
            // the outer catch. The map then stays unrequested and center stays null.
            MapsInitializer.initialize(context);
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
            switch (code) {
                // Google Play Services is available
                case ConnectionResult.SUCCESS:
                    if (mapView != null) {
                        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                        boolean gpsStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                        String countryCode = Libcomun.getStoredCountryCode(getContext());
                        CountryConfiguration countryConfiguration = CountryConfigurationFactory.get(countryCode);
                        // Country default center, built from the stored country code. It is used
                        // whenever the venue center cannot be computed.
                        LatLng fallbackCenterLocation = new LatLng(countryConfiguration.getLat(),countryConfiguration.getLng());

                        Criteria criteria = new Criteria();
                        // With enabledOnly set to true, this returns a provider that is currently
                        // enabled, or null if there is none.
                        String bestProvider = locationManager.getBestProvider(criteria, true);

                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                    1);
                            // While neither location permission is granted, no last known
                            // location is read; the map is still requested, centered on the
                            // venue or, for a venue without coordinates, the country default.
                            bestProvider = null;
                        }
                        Location location = bestProvider == null ? null : locationManager.getLastKnownLocation(bestProvider);
                        try {
                            // Coordinates of exactly 0,0 mean the venue has no location, so the
                            // device's last known location is used instead. Example: a venue at
                            // 0,0 with no readable location gives location null, getLatitude
                            // throws a NullPointerException, and the catch sets center to the
                            // country default.
                            if (venue.geolat == 0 && venue.geolng == 0) {
                                center = new LatLng(location.getLatitude(), location.getLongitude());
                            } else {
                                center = new LatLng(venue.geolat, venue.geolng);
                            }
                        } catch (Exception e) {
                            center = fallbackCenterLocation;

                        }
                        // Passes a weak-reference wrapper instead of this, so a pending callback
                        // does not keep the fragment alive.
                        mapView.getMapAsync(new OnMapReadyListener(VenueContactsFragment.this));

                    }
                    break;
                // Google Play Services is missing.
                case ConnectionResult.SERVICE_MISSING:
                    // For any status code other than the three handled here, nothing is shown and
                    // no map is requested.
                    Libcomun.toast(context, "SERVICE MISSING");
                    break;
                // Google Play Services version needs to be updated.
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    Libcomun.toast(context, "SERVICE_VERSION_UPDATE_REQUIRED");
                    break;
            }
        } catch (Exception e){

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Called by the pager when this page becomes visible. The venue can still be null if this
        // runs before onCreate, which is why it is checked.
        if (isVisibleToUser) {
            if (venue != null) Analytics.getInstance().trackContactSection(venue.id, venue.name);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the MapView, which needs onResume in order to draw.
        if(mapView != null) {
            mapView.onResume();
        }
        if (map != null) {
            // setMyLocationEnabled needs a location permission. Without either permission, the
            // permissions are requested with code 1 and the method returns before the layer is
            // enabled.
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
                return;
            }
            map.setMyLocationEnabled(true);
        }
        // If this block throws, the app restarts at HomePageActivity. NEW_TASK combined with
        // CLEAR_TASK discards the activities in the current task.
        try {
            Log.e("DEBUG", "onResume of Fragment");
        } catch (Exception e) {

            e.printStackTrace();

            Intent i = new Intent().setClass(getActivity(), HomePageActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        if(mapView != null) {
            mapView.onPause();
        }
        if (map != null) {
            // Only the coarse permission is checked here. Without it, the permissions are
            // requested and the layer is left as it is.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
                return;
            }
            map.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Guards against a null map passed to the callback. In that case nothing is stored or
        // drawn.
        if (googleMap == null) {
            Log.d("", "Map Fragment Not Found or no Map in it!!");
            return;
        }

        // Stored before drawing, so onResume, onPause and onDestroyView can toggle the my-location
        // layer even if the marker step throws.
        map = googleMap;


        try {
            googleMap.clear();

            // With all gestures off, the map is a static preview, and navigation goes through the
            // buttons instead.
            googleMap.getUiSettings().setAllGesturesEnabled(false);

            // The pin is scaled to fit within 80 by 80 while keeping its aspect ratio. Any failure
            // here or in addMarker is caught, so the camera setup below still runs.
            Bitmap defaultPin = Utils.scaleBitmapAndKeepRatio(((BitmapDrawable)getResources().getDrawable(R.drawable.pin_map)).getBitmap(), 80, 80);
            // The marker is placed at the venue's own coordinates, which differ from center when
            // those coordinates are 0,0.
            googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(venue.geolat, venue.geolng))
                    .icon(BitmapDescriptorFactory.fromBitmap(defaultPin))
                    .title(venue.name)
                    .snippet(venue.address));
        } catch (Exception e) {
            e.printStackTrace();
        }
        googleMap.setIndoorEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Zoom is set at once. The pan to center then animates over 1750 ms at that zoom.
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(14));

        // When center is null, the camera keeps its position after the zoom.
        if (center != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(center), 1750, null);
        }

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }


    private void buildScheduleTable(int day, WeeklySchedule weeklySchedule, TextView dayLabel, TextView startLabel, TextView endLabel, View separatorLine, TableRow tr) {

        // Each case sets the day name and makes all three value views visible. It then either
        // shows the opening and closing hours or switches the row to closed. The row is added to
        // the table only after a case matches.
        switch (day) {
            case 0:
                dayLabel.setText(getString(R.string.monday_str));
                startLabel.setVisibility(View.VISIBLE);
                endLabel.setVisibility(View.VISIBLE);
                separatorLine.setVisibility(View.VISIBLE);
                // A day counts as closed when its start hour is null or empty. The end hour is not
                // checked and is shown as given.
                if(weeklySchedule.monday_start_hour==null || weeklySchedule.monday_start_hour.isEmpty()) {
                    setScheduleLabelsVisibility(startLabel, endLabel, separatorLine);
                }else{
                    setScheduleLabels(startLabel, endLabel, weeklySchedule.monday_start_hour, weeklySchedule.monday_end_hour);
                }
                break;
            case 1:
                dayLabel.setText(getString(R.string.tuesday_str));
                startLabel.setVisibility(View.VISIBLE);
                endLabel.setVisibility(View.VISIBLE);
                separatorLine.setVisibility(View.VISIBLE);
                if(weeklySchedule.tuesday_start_hour==null || weeklySchedule.tuesday_start_hour.isEmpty()) {
                    setScheduleLabelsVisibility(startLabel, endLabel, separatorLine);
                }else{
                    setScheduleLabels(startLabel, endLabel, weeklySchedule.tuesday_start_hour, weeklySchedule.tuesday_end_hour);
                }
                break;
            case 2:
                dayLabel.setText(getString(R.string.wednesday_str));
                startLabel.setVisibility(View.VISIBLE);
                endLabel.setVisibility(View.VISIBLE);
                separatorLine.setVisibility(View.VISIBLE);
                if(weeklySchedule.wednesday_start_hour==null || weeklySchedule.wednesday_start_hour.isEmpty()) {
                    setScheduleLabelsVisibility(startLabel, endLabel, separatorLine);
                }else{
                    setScheduleLabels(startLabel, endLabel, weeklySchedule.wednesday_start_hour, weeklySchedule.wednesday_end_hour);
                }
                break;
            case 3:
                dayLabel.setText(getString(R.string.thursday_str));
                startLabel.setVisibility(View.VISIBLE);
                endLabel.setVisibility(View.VISIBLE);
                separatorLine.setVisibility(View.VISIBLE);
                if(weeklySchedule.thursday_start_hour==null || weeklySchedule.thursday_start_hour.isEmpty()) {
                    setScheduleLabelsVisibility(startLabel, endLabel, separatorLine);
                }else{
                    setScheduleLabels(startLabel, endLabel, weeklySchedule.thursday_start_hour, weeklySchedule.thursday_end_hour);
                }
                break;
            case 4:
                dayLabel.setText(getString(R.string.friday_str));
                startLabel.setVisibility(View.VISIBLE);
                endLabel.setVisibility(View.VISIBLE);
                separatorLine.setVisibility(View.VISIBLE);
                if(weeklySchedule.friday_start_hour==null || weeklySchedule.friday_start_hour.isEmpty()) {
                    setScheduleLabelsVisibility(startLabel, endLabel, separatorLine);
                }else{
                    setScheduleLabels(startLabel, endLabel, weeklySchedule.friday_start_hour, weeklySchedule.friday_end_hour);
                }
                break;
            case 5:
                dayLabel.setText(getString(R.string.saturday_str));
                startLabel.setVisibility(View.VISIBLE);
                endLabel.setVisibility(View.VISIBLE);
                separatorLine.setVisibility(View.VISIBLE);
                if(weeklySchedule.saturday_start_hour==null || weeklySchedule.saturday_start_hour.isEmpty()) {
                    setScheduleLabelsVisibility(startLabel, endLabel, separatorLine);
                }else{
                    setScheduleLabels(startLabel, endLabel, weeklySchedule.saturday_start_hour, weeklySchedule.saturday_end_hour);
                }
                break;
            case 6:
                dayLabel.setText(getString(R.string.sunday_str));
                startLabel.setVisibility(View.VISIBLE);
                endLabel.setVisibility(View.VISIBLE);
                separatorLine.setVisibility(View.VISIBLE);
                if(weeklySchedule.sunday_start_hour==null || weeklySchedule.sunday_start_hour.isEmpty()) {
                    setScheduleLabelsVisibility(startLabel, endLabel, separatorLine);
                }else{
                    setScheduleLabels(startLabel, endLabel, weeklySchedule.sunday_start_hour, weeklySchedule.sunday_end_hour);
                }
                break;
            default:
                // Indices outside 0 to 6, such as 7 from the loop, return without adding the row.
                return;
        }
        scheduleTable.addView(tr);
    }


    /**
     * Attaches one listener per button. For the maps, Waze, Uber and WhatsApp buttons, the
     * listener checks whether the app's package is installed; if not, it opens that app's Play
     * Store page, otherwise it hands the venue data to the app.
     */
    private void handleDirectionsButtons(){
        googleMapsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager packageManager = context.getPackageManager();
                if (!AppIntegrationUtils.isPackageInstalled("com.google.android.apps.maps", packageManager)) {
                    AppIntegrationUtils.openOnPlayStore(getActivity(), "com.google.android.apps.maps");
                }else{
                    // The coordinates are joined into one string. For example, geolat 19.43 and
                    // geolng -99.13 give "19.43,-99.13".
                    AppIntegrationUtils.openGoogleMaps(venue.geolat+","+venue.geolng, getContext());

                }
            }

        });

        wazeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager packageManager = context.getPackageManager();
                if (!AppIntegrationUtils.isPackageInstalled("com.waze", packageManager)) {
                    AppIntegrationUtils.openOnPlayStore(getActivity(), "com.waze");
                }else{
                    // Waze and Uber take latitude and longitude as separate strings from
                    // Double.toString.
                    AppIntegrationUtils.openWaze(Double.toString(venue.geolat), Double.toString(venue.geolng), getActivity());

                }

            }
        });

        uberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager packageManager = context.getPackageManager();
                if (!AppIntegrationUtils.isPackageInstalled("com.ubercab", packageManager)) {
                    AppIntegrationUtils.openOnPlayStore(getActivity(), "com.ubercab");
                }else{
                    AppIntegrationUtils.openUber(Double.toString(venue.geolat), Double.toString(venue.geolng), venue.name, packageManager, getActivity());

                }
            }
        });

        callVenueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call and SMS have no installed-app check and pass phoneNumber as it is.
                AppIntegrationUtils.call(getActivity(), venue.phoneNumber);
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager packageManager = context.getPackageManager();
                if (!AppIntegrationUtils.isPackageInstalled("com.whatsapp", packageManager)) {
                    AppIntegrationUtils.openOnPlayStore(getActivity(), "com.whatsapp");
                }else{
                    AppIntegrationUtils.sendWhatsappMessage(getActivity(), venue.whatsappNumber);
                }
            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppIntegrationUtils.sendSms(getActivity(), venue.phoneNumber);
            }
        });

    }


    /**
     * The maps, Uber and Waze buttons are always set to enabled. The call button is dimmed to 30%
     * opacity and made unclickable only when phoneNumber is null, so an empty string still leaves
     * it active. The WhatsApp and SMS buttons keep whatever state the layout gives them.
     */
    private void presentAppIntegrationButtons(){

        presentAppIntegrationButton(googleMapsButton);
        presentAppIntegrationButton(uberButton);
        presentAppIntegrationButton(wazeButton);
        if(venue.phoneNumber==null){
            callVenueButton.setAlpha(0.3f);
            callVenueButton.setEnabled(false);
            callVenueButton.setClickable(false);
        }
    }

    /**
     * Full opacity, enabled and clickable: the reverse of the state the call button gets when it
     * has no number.
     */
    private void presentAppIntegrationButton(AppIntegrationButton button){
        button.setAlpha(1.0f);
        button.setEnabled(true);
        button.setClickable(true);
    }

    /**
     * Closed layout: the end label and separator are hidden and the start label shows the closed
     * text, so a single label carries the row.
     */
    private void setScheduleLabelsVisibility(TextView startLabel, TextView endLabel, View separatorLine) {
        endLabel.setVisibility(View.GONE);
        separatorLine.setVisibility(View.GONE);
        startLabel.setText(getString(R.string.closed_str));
    }

    /**
     * Hours are shown exactly as received, with no formatting.
     */
    private void setScheduleLabels(TextView startLabel, TextView endLabel, String start_hour, String end_hour) {
        startLabel.setText(start_hour);
        endLabel.setText(end_hour);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView must receive onDestroy when the fragment's view goes away.
        if(mapView != null) {
            mapView.onDestroy();
        }
        if (map != null) {
            // When neither permission is granted, this only requests them. Otherwise it turns off
            // the my-location layer.
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            } else {
                map.setMyLocationEnabled(false);
            }
        }
        // Unbinding comes last, after the MapView and map calls, because those still use bound
        // views.
        unbinder.unbind();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes the low-memory notice on to the MapView, which expects this lifecycle call to be
        // forwarded.
        if(mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Holds the fragment through a {@link WeakReference} so the pending map
     * callback does not keep it alive.
     */
    private static class OnMapReadyListener implements OnMapReadyCallback{
        private final WeakReference<VenueContactsFragment> mFragment;

        public OnMapReadyListener(VenueContactsFragment fragment) {
            mFragment = new WeakReference<VenueContactsFragment>(fragment);
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Returns null once the fragment has been garbage-collected, and in that case the
            // ready map is ignored.
            VenueContactsFragment contactsFragment = mFragment.get();
            if (contactsFragment != null) {
                contactsFragment.onMapReady(googleMap);
            }
        }
    }

}
