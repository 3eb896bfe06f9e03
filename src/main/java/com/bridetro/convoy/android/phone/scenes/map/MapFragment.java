/*
 * Shows a Google map with one pin per shipment stop and a truck marker at the device's position,
 * and follows the device with the camera until the user moves the map. onActivityCreated wires the
 * buttons and asks for the map asynchronously. onMapReady then stores the map, starts a 100 ms
 * bearing poll, replays any shipment that arrived before the map existed, attaches touch and
 * marker-click handlers, and connects a fused-location client. Fused updates and bearing changes
 * all go through updateCamera, which redraws the truck and may recenter. The flags blockCamera and
 * myLocationEnabled decide whether a call may move the camera.
 */
package com.bridetro.convoy.android.phone.scenes.map;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bridetro.convoy.android.phone.R;
import com.bridetro.convoy.android.phone.event.LocationUpdatedEvent;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.model.ShipmentDetail;
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsViewModel;
import com.bridetro.convoy.android.phone.service.ShipmentService;
import com.bridetro.convoy.android.phone.svg.IcSatelliteDrawer;
import com.bridetro.convoy.android.phone.util.Icons;
import com.bridetro.convoy.android.phone.viewmodel.MapStopType;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailLocationViewModel;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailLocationViewPropTypes;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Converts density-independent pixels to whole pixels, rounding to the nearest pixel by adding
     * 0.5 before truncating. For example, 50 dp at density 2.0 gives 100, and 31 dp at density 1.5
     * gives 46.5 + 0.5, which truncates to 47.
     */
    private int dp2px(int dp) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());

        return (int) (px + 0.5f);
    }

    /**
     * Created only in onMapReady or onRequestPermissionsResult once location permission is
     * granted. It stays null otherwise, so onResume then has nothing to reconnect.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Built on the first startLocationUpdates call and reused on every reconnect.
     */
    LocationRequest mLocationRequest;

    private GoogleMap mMap;
    /**
     * While true, updateCamera calls without override leave the camera where it is. It is set when
     * the camera animates or the map becomes unsettled. cameraRunnable or changeMyLocationStatus
     * clears it.
     */
    private boolean blockCamera = false;
    private ImageButton compassButton;
    private ImageButton satButton;
    /**
     * Follow mode. When false, updateCamera still moves the truck marker but recenters only if
     * override is passed.
     */
    private boolean myLocationEnabled = true;

    private Handler cameraHandler = new Handler();
    /**
     * Re-enables automatic recentering; posted 2.5 s after the map settles.
     */
    private Runnable cameraRunnable = new Runnable() {
        @Override
        public void run() {
            blockCamera = false;
        }
    };

    /**
     * Switches follow mode and redraws the compass button as a 50 dp bitmap: a compass icon while
     * following, crosshairs while not. blockCamera is cleared first so that, when following is
     * turned on, the updateCamera call below can recenter at once instead of waiting for
     * cameraRunnable.
     */
    private void changeMyLocationStatus(boolean status) {
        blockCamera = false;
        myLocationEnabled = status;

        Bitmap bmpPic = Bitmap.createBitmap(dp2px(50), dp2px(50), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpPic);

        if (myLocationEnabled) {
            Icons.drawBtncompassCanvas(canvas, new RectF(0, 0, dp2px(50), dp2px(50)), Icons.ResizingBehavior.AspectFill);
            // With blockCamera just cleared and following on, this recenters whenever a last known
            // location exists.
            updateCamera(false);
        } else {
            Icons.drawBtncrosshairsgpsCanvas(canvas, new RectF(0, 0, dp2px(50), dp2px(50)), Icons.ResizingBehavior.AspectFill);
        }

        Drawable d = new BitmapDrawable(getResources(), bmpPic);
        compassButton.setImageDrawable(d);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    public MapFragment() {
    }

    /**
     * Asks for high-accuracy fixes every 500 ms, and no faster than every 250 ms. Each fix arrives
     * in onLocationChanged.
     */
    private void startLocationUpdates() {
        if (mLocationRequest == null) {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(500);
            mLocationRequest.setFastestInterval(250);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }

        // request location updates
        if (checkPermission("android.permission.INTERNET"))
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Does nothing unless the client exists and is connected. Disconnecting means onResume must
     * call connect() again, which leads back to onConnected and startLocationUpdates.
     */
    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // unregister location updates
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        stopLocationUpdates();
    }

    /**
     * Last fused fix. updateCamera also uses it as the starting point for measuring the truck's
     * heading and may replace it with the LocationManager fix.
     */
    Location lastLocation;
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        updateCamera(false);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        stopLocationUpdates();
    }

    /**
     * onPause disconnected the client; connecting it again requests the updates again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onPause() {
        // Updates are removed and the client disconnected while paused; onResume reconnects.
        stopLocationUpdates();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // mStatusChecker reschedules itself forever, so removing it here stops the poll from
        // touching the map after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // if we don't have the fine location permission then do not bother setting up
        // the map controls
        int result = ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Truck image that onMapReady turns into the descriptor used for every truck marker.
            bmpOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.truck);

            satButton = (ImageButton) getView().findViewById(R.id.satButton);
            compassButton = (ImageButton) getView().findViewById(R.id.compassButton);

            satButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    satButton(view);
                    ShipmentService.getInstance().postEventToFirebase(getContext(), "SAT_BUTTON");
                }
            });

            satButton.setImageDrawable(IcSatelliteDrawer.getTintedDrawable(dp2px(40), getResources().getColor(R.color.ten_four_gray_extra_dark)));

            // Draws the initial compass icon and turns following on. mMap is still null here, so
            // updateCamera returns straight away.
            changeMyLocationStatus(true);

            compassButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeMyLocationStatus(!myLocationEnabled);
                    ShipmentService.getInstance().postEventToFirebase(getContext(), "COMPASS_BUTTON");
                }
            });

            /*
                Set up the map view
             */
            TouchableMapFragment mapFragment = (TouchableMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);
            // The map arrives later in onMapReady.
            mapFragment.getMapAsync(this);

            /*
                Set up the Google location search/API
             */
            Button locationBtn = (Button) getView().findViewById(R.id.findPlacesButton);
            locationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShipmentService.getInstance().postEventToFirebase(getContext(), "PLACES_BUTTON");
                    PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                    try {

                        // Request code 1 is the one onActivityResult checks for.
                        startActivityForResult(builder.build(getActivity()), 1);
                    } catch (GooglePlayServicesRepairableException e) {
                    } catch (GooglePlayServicesNotAvailableException e) {
                    }
                }
            });

            Button trafficButton = (Button) getView().findViewById(R.id.trafficButton);
            trafficButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShipmentService.getInstance().postEventToFirebase(getContext(), "TRAFFIC_BUTTON");
                    // Toggles the traffic layer on the map.
                    mMap.setTrafficEnabled(!mMap.isTrafficEnabled());
                }
            });
            // The guard avoids registering twice if this runs again for the same instance;
            // onDestroy unregisters.
            if(!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the place picker (request code 1) opens the detail screen;
        // a cancelled pick is ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlacePicker.getPlace(data, getContext());
                // display the picked place in its own screen
                Intent i = new Intent(getActivity(), GooglePlaceActivity.class);
                i.putExtra("title", place.getName());
                i.putExtra("address", place.getAddress());
                i.putExtra("phone", place.getPhoneNumber());
                i.putExtra("priceLevel", place.getPriceLevel());
                i.putExtra("rating", place.getRating());
                // The website URI is optional, so it is passed as a string or null.
                i.putExtra("website", (place.getWebsiteUri() == null) ? null : place.getWebsiteUri().toString());
                i.putExtra("attributions", PlacePicker.getAttributions(data));
                startActivity(i);
            }
        }
    }

    /**
     * Pairs a stop pin with its stop, so a marker click can look up the stop's address.
     */
    private class MarkerAndLocation {
        Marker marker;
        ShipmentDetailLocationViewModel location;
    }

    /**
     * Holds a shipment that arrived before the map was ready; onMapReady replays it and then
     * clears it.
     */
    ShipmentDetail cachedShipment;
    /**
     * lastShipment and shipmentStarted hold the previous call's inputs, used to decide whether a
     * new update should move the camera.
     */
    ShipmentDetail lastShipment;
    boolean shipmentStarted = false;
    Bitmap bmpOriginal;
    /**
     * Rebuilt on every updateShipment call. Index i matches the order in which the markers were
     * added.
     */
    ArrayList<MarkerAndLocation> markersAndLocations = new ArrayList<>();
    /**
     * Clears the map and draws one pin per stop, caching the shipment instead if the map is not
     * ready. The camera moves only on the first shipment, when tracking starts or stops, when the
     * number of stops changes, or when a stop turns active. mMap.clear() also removes the truck
     * marker until the next updateCamera adds it back.
     */
    public void updateShipment(ShipmentDetail shipment) {
        if (mMap == null) {
            cachedShipment = shipment;
        } else {
            // Tracking counts as started when the stored start time is after the epoch.
            boolean trackingStarted = (PreferencesManager.getInstance().getPreferences().getTrackingStartTime().getTime() > 0);

            ShipmentDetail previousShipment = lastShipment;
            // The first call has no previous shipment, so the camera always moves on it.
            boolean updateCamera = previousShipment == null || shipmentStarted != trackingStarted;
            lastShipment = shipment;
            shipmentStarted = trackingStarted;
            mMap.clear();

            Geocoder geocoder = new Geocoder(getContext());
            markersAndLocations = new ArrayList<>();
            ShipmentDetailsViewModel model;

            // If the view model cannot be built, the method returns with the map already cleared
            // and lastShipment already replaced, leaving no pins.
            try {
                model = new ShipmentDetailsViewModel(shipment);
            } catch (Exception e) {
                return;
            }

            ShipmentDetailsViewModel lastModel = null;
            // If the previous shipment cannot be modelled, the stop comparison below is skipped.
            try {
                if (previousShipment != null) {
                    lastModel = new ShipmentDetailsViewModel(previousShipment);
                }
            } catch (Exception ignored) { }

            // Example: 3 stops before and 4 now means a recenter. With the same count, a stop that
            // went from inactive to active also recenters, but one that went from active to
            // inactive does not.
            if (lastModel != null) {
                if (lastModel.locations.size() != model.locations.size()) {
                    updateCamera = true;
                } else {
                    for (int i = 0; i < model.locations.size(); i++) {
                        if (model.locations.get(i).active && !lastModel.locations.get(i).active) {
                            updateCamera = true;
                        }
                    }
                }
            }

            for (ShipmentDetailLocationViewModel location : model.locations) {
                Bitmap bmpPic = Bitmap.createBitmap(dp2px(31), dp2px(46), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmpPic);
                float anchorY = 1;
                String stopType = location.location.stopType;

                // markers sharing a position alternate between a normal and a flipped pin
                boolean overlapping = false;
                for (MarkerAndLocation pair : markersAndLocations) {
                    if (pair.marker.getPosition().latitude == location.latitude && pair.marker.getPosition().longitude == location.longitude) {
                        overlapping = !overlapping;
                    }
                }
                if (!overlapping) {
                    if (location.stop.type == MapStopType.Origin) {
                        Icons.drawPin(canvas, new RectF(0, 0, dp2px(31), dp2px(46)), Icons.ResizingBehavior.AspectFit, "O");
                    } else if (location.stop.type == MapStopType.Destination) {
                        Icons.drawPin(canvas, new RectF(0, 0, dp2px(31), dp2px(46)), Icons.ResizingBehavior.AspectFit, "D");
                    } else {
                        // Stops that are neither origin nor destination are labelled with their
                        // stop index.
                        Icons.drawPin(canvas, new RectF(0, 0, dp2px(31), dp2px(46)), Icons.ResizingBehavior.AspectFit, "" + location.stop.stopIndex);
                    }
                } else {
                    // A normal pin is anchored at its bottom centre and sits above the point. A
                    // flipped pin is anchored at its top and hangs below it, so two pins on one
                    // spot stay readable.
                    anchorY = 0;
                    if (location.stop.type == MapStopType.Origin) {
                        Icons.drawPinFlipped(canvas, new RectF(0, 0, dp2px(31), dp2px(46)), Icons.ResizingBehavior.AspectFit, "O");
                    } else if (location.stop.type == MapStopType.Destination) {
                        Icons.drawPinFlipped(canvas, new RectF(0, 0, dp2px(31), dp2px(46)), Icons.ResizingBehavior.AspectFit, "D");
                    } else {
                        Icons.drawPinFlipped(canvas, new RectF(0, 0, dp2px(31), dp2px(46)), Icons.ResizingBehavior.AspectFit, "" + location.stop.stopIndex);
                    }
                }

                double latitude = location.latitude;
                double longitude = location.longitude;

                // The marker title is the stop type string.
                Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                        .title(stopType).anchor(.5f, anchorY).icon(BitmapDescriptorFactory.fromBitmap(bmpPic)));

                MarkerAndLocation markerAndLocation = new MarkerAndLocation();
                markerAndLocation.marker = marker;
                LatLng latLng = new LatLng(location.latitude, location.longitude);
                markerAndLocation.marker.setPosition(latLng);
                markerAndLocation.location = location;

                markersAndLocations.add(markerAndLocation);
            }

            // Follow mode is set to match tracking. If tracking has started,
            // changeMyLocationStatus recenters by itself, which blocks the next call from
            // recentering again. If it has not, following is off and override forces one recenter
            // on the device.
            if (updateCamera) {
                changeMyLocationStatus(trackingStarted);
                updateCamera(!trackingStarted);
            }
        }
    }

    /**
     * Created once in onMapReady and reused for each new truck marker.
     */
    BitmapDescriptor bitmapDescriptor;

    /**
     * Created the first time mStatusChecker runs.
     */
    private Handler mHandler;
    /**
     * Polls the camera every 100 ms and redraws the truck when the map bearing changes, because
     * the truck's rotation is computed relative to the camera bearing. It reschedules itself on
     * every run until onDestroy removes it.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            if (mHandler == null) {
                mHandler = new Handler();
            }
            // mStatusChecker is first run from onMapReady, so mMap is already set.
            float currentBearing = mMap.getCameraPosition().bearing;
            // Uses exact float comparison, so any rotation triggers a redraw. lastMapBearing
            // starts at 0, so the first nonzero camera bearing counts as a change.
            if (lastMapBearing != currentBearing ) {
                updateCamera(false);
                lastMapBearing = currentBearing;
            }

            mHandler.postDelayed(mStatusChecker, 100);
        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bmpOriginal);
        // The first run happens synchronously, which creates mHandler; later runs come from the
        // handler.
        mStatusChecker.run();

        if (cachedShipment != null) {
            updateShipment(cachedShipment);
            cachedShipment = null;
        }

        TouchableMapFragment fragment = (TouchableMapFragment)(getChildFragmentManager()
                .findFragmentById(R.id.map));

        // Touching the map turns following off, and an unsettled map blocks recentering. Once it
        // settles, recentering is re-enabled 2.5 s later.
        new MapStateListener(mMap,fragment, getActivity()) {

            @Override
            public void onMapTouched() {
                // the user moved the map, so stop following the current location
                changeMyLocationStatus(false);
            }

            @Override
            public void onMapReleased() {

            }

            @Override
            public void onMapUnsettled() {
                blockCamera = true;
            }

            @Override
            public void onMapSettled() {
                // Removing any pending unblock first leaves only one scheduled. For example,
                // settling at 0 s and again at 1 s unblocks at 3.5 s.
                cameraHandler.removeCallbacks(cameraRunnable);
                if (blockCamera) {
                    cameraHandler.postDelayed(cameraRunnable, 2500);
                }
            }
        };

        // Finds the clicked marker among the stop pins. The truck marker is not in the list, so
        // clicking it returns false and the map's default click handling applies. A stop pin
        // instead opens a dialog asking whether to route to its address.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                ArrayList<Marker> markers = new ArrayList<>();
                for (MarkerAndLocation pair : markersAndLocations) {
                    markers.add(pair.marker);
                }
                int i = markers.indexOf(marker);
                if (i >= 0) {
                    ShipmentService.getInstance().postEventToFirebase(getContext(), "MapMarkerSelected");
                    MarkerAndLocation pair = markersAndLocations.get(i);

                    AlertDialog.Builder alert_box = new AlertDialog.Builder(getContext(), R.style.DialogTheme);
                    alert_box.setMessage("Route to " + pair.location.location.fullAddress + "?");
                    alert_box.setCancelable(true);
                    alert_box.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    openNavigationApp(pair.location.location);
                                }

                            });
                    alert_box.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    Dialog dialog = alert_box.create();
                    dialog.show();
                    return true;
                }
                return false;
            }
        });

        // if we already have permissions for location, request the user's location
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The map's own location layer stays off; the truck marker shows the position instead.
            // Both fine and coarse permissions must be granted to reach this point.
            googleMap.setMyLocationEnabled(false);

            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        } else {
            // On Android 6 and later, fine location is requested at runtime, and the client is
            // built in onRequestPermissionsResult. Earlier versions grant permissions at install
            // time, so the client is built directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] requiredPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };

                requestPermissions(requiredPermissions, 100);
            } else {
                googleMap.setMyLocationEnabled(false);

                mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
                mGoogleApiClient.connect();
            }
        }

        // Draws the truck and centres on it if a last known location exists.
        updateCamera(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores the request code and checks both permissions again; the client is built only if
        // both are granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(false);

            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        }
    }

    /**
     * Last computed heading of the device, in degrees. It is kept when a new fix is too close or
     * gives a bearing of zero.
     */
    float bearing = 0;
    /**
     * Camera bearing last seen by mStatusChecker.
     */
    float lastMapBearing = 0;
    /**
     * Switches between normal and satellite maps and tints the button: dark gray for normal,
     * primary colour for satellite.
     */
    public void satButton(View b) {
        if (mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            satButton.setImageDrawable(IcSatelliteDrawer.getTintedDrawable(dp2px(40), getResources().getColor(R.color.ten_four_gray_extra_dark)));
        } else {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            satButton.setImageDrawable(IcSatelliteDrawer.getTintedDrawable(dp2px(40), getResources().getColor(R.color.colorPrimary)));
        }
    }

    /**
     * If CoPilot is installed, the user chooses between it and Google Maps. Otherwise Google Maps
     * opens with a geo URI whose query is the URI-encoded address.
     */
    private void openNavigationApp(ShipmentDetailLocationViewPropTypes location) {
        ShipmentService.getInstance().postEventToFirebase(getContext(), "MapMarkerDirectionsSelected");
        if (ShipmentService.getInstance().verifyIsCoPilotInstalled(getContext())) {
            if (this instanceof MapFragment) {
                ShipmentService.getInstance().postEventToFirebase(getContext(), "RoutingViaCoPilot");
                showMapSelection(location.goToAddress, location.coPilotAddress);
            }
        } else {
            ShipmentService.getInstance().postEventToFirebase(getContext(), "RoutingViaGoogleMaps");
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(location.goToAddress));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        }
    }

    /**
     * Shows a two-entry list. Clicking position 0 opens the CoPilot URI and position 1 opens
     * Google Maps, so the switch cases must stay in the same order as the items.
     */
    public void showMapSelection(String dropAddress, String coPilotDropUri) {
        final String coPilotUri = coPilotDropUri;
        final String dropLocationSimple = dropAddress;

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        LayoutInflater layoutInflater = getLayoutInflater();
        View v = layoutInflater.inflate(R.layout.dialog_message_with_list, null);
        alert.setView(v);
        final AlertDialog dialog = alert.create();

        TextView title = (TextView) v.findViewById(R.id.title);
        TextView message = (TextView) v.findViewById(R.id.message);

        title.setText("Select an app for navigation and directions.");
        message.setText("Note: Google Maps does not provide truck-specific routes.");

        List<String> items = new ArrayList<>();
        items.add("CoPilot");
        items.add("Google Maps");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.list_item_single_item_dark_text, items);

        ListView listView = (ListView) v.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(coPilotUri));
                        startActivity(intent);
                        dialog.dismiss();
                        break;
                    case 1:
                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(dropLocationSimple));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                        dialog.dismiss();
                        break;
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Kept between updateCamera calls; location, latLng and cameraPosition are overwritten on each
     * call.
     */
    Location location;
    LocationManager locationManager;
    Criteria criteria;
    LatLng latLng;
    CameraPosition cameraPosition;
    LatLngBounds bounds;
    MarkerOptions markerOptions;

    Marker newTruckMarker;
    Marker truckMarker;
    Polyline route;

    /**
     * Redraws the truck at the LocationManager's last known fix and recenters when allowed. It
     * returns early if there is no map, no activity or no fix. The heading is recomputed only
     * after a move of more than 0.00005 degrees in latitude or longitude. For example, a latitude
     * change of 0.0001 recomputes it, while 0.00003 in both does not.
     */
    private void updateCamera(boolean override) {
        if (mMap == null || getActivity() == null) {
            return;
        }
        if (locationManager == null) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        }
        if (criteria == null) {
            criteria = new Criteria();
        }

        location = null;

        if (checkPermission("android.permission.ACCESS_COARSE_LOCATION") && checkPermission("android.permission.ACCESS_FINE_LOCATION")) {
            // Passing false to getBestProvider lets it pick a provider even if that provider is
            // disabled.
            location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
        }

        if (location == null) {
            return;
        }

        if (lastLocation != null) {
            double latDiff = Math.abs(lastLocation.getLatitude() - location.getLatitude());
            double longDiff = Math.abs(lastLocation.getLongitude() - location.getLongitude());

            if (longDiff > 0.00005 || latDiff > 0.00005) {
                float tempBearing = lastLocation.bearingTo(location);

                // A bearing of exactly zero leaves both bearing and lastLocation unchanged, so the
                // next call measures from the same older point.
                if (tempBearing != 0) {
                    bearing = tempBearing;
                    lastLocation = location;
                }
            }
        } else {
            lastLocation = location;
        }

        // The same options object is reused; position, anchor, icon and rotation are all set again
        // on each call.
        if (markerOptions == null) {
            markerOptions = new MarkerOptions();
        }
        newTruckMarker = null;
        latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // The rotation is relative to the camera. For example, a heading of 90 with a camera
        // bearing of 30 rotates the icon by 60.
        newTruckMarker = mMap.addMarker(markerOptions.position(latLng)
                .anchor(.5f, .5f)
                .icon(bitmapDescriptor)
                .rotation(bearing - mMap.getCameraPosition().bearing)
                .visible(true));

        // The replacement marker is added before the old one is removed, and then becomes
        // truckMarker.
        if (truckMarker != null) {
            truckMarker.remove();
            truckMarker = null;
        }

        truckMarker = newTruckMarker;

        // The camera moves only if override is passed, or if following is on and not blocked.
        // Setting blockCamera afterwards stops later non-override calls from recentering until
        // cameraRunnable or changeMyLocationStatus clears it. The camera then animates to the fix
        // at zoom 12.
        if (!override && (blockCamera || !myLocationEnabled)) {
            return;
        } else {
            blockCamera = true;

            cameraPosition = null;
            cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .zoom(12)
                    .build();

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * EventBus callback for LocationUpdatedEvent; it only logs that the event arrived.
     */
    public void onEvent(LocationUpdatedEvent e) {
        Log.d(getClass().getName(), "GOOGLE GOT LOCATION EVENT");
        if (getActivity() == null) {
            return;
        }
    }

    /**
     * Reports whether write access to external storage is granted.
     */
    private boolean checkWriteExternalPermission()
    {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        int res = getContext().checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Returns false if getContext() is null, which throws a NullPointerException here. The
     * exception is recorded with Crashlytics instead of being thrown.
     */
    private boolean checkPermission(String permission) {
        try {
            int res = getContext().checkCallingOrSelfPermission(permission);
            return (res == PackageManager.PERMISSION_GRANTED);
        } catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }
}
