package com.bridetro.convoy.android.phone.scenes.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Handler;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bridetro.convoy.android.phone.Backend;
import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MapJobTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void mapShowsStopsAndTruckRoutesToStopAndShowsPickedPlace() throws Exception {
        Phone phone = new Phone().boot(backend.server.baseUrl());
        phone.tap("OK");
        // The permission steps: location (precise, which brings approximate), storage, battery.
        for (int step = 0; step < 3; step++) {
            phone.tap("buttonFinish");
            phone.answer(true);
        }
        phone.tap("buttonFinish");
        phone.logIn("TF1001", "100200");
        phone.gps(30.1, -97.8);
        phone.tap("startShipmentButton");
        phone.tap("mapButton");

        GoogleMap map = map(phone);
        List<Marker> markers = map.getMarkers();
        assertEquals(3, markers.size()); // two stops and the truck
        assertEquals("29.405,-98.487", at(markers.get(1).getPosition()));
        assertEquals("30.1,-97.8", at(markers.get(2).getPosition())); // the truck
        assertEquals("30.1,-97.8", at(map.getCameraPosition().target));
        phone.gps(30.2, -97.7);
        assertEquals(3, markers.size());
        assertEquals("30.2,-97.7", at(markers.get(2).getPosition()));

        map.clickMarker(markers.get(1));
        phone.settle();
        assertEquals("Route to 300 Roosevelt Ave\nSan Antonio, TX 78210?", ((TextView) phone.dialog().findViewById(android.R.id.message)).getText().toString());
        phone.tap("Yes");
        Intent directions = phone.outsideIntents.get(phone.outsideIntents.size() - 1);
        assertEquals("geo:0,0?q=%20300%20Roosevelt%20Ave%20San%20Antonio%2C%20TX", directions.getDataString());

        phone.tap("findPlacesButton");
        phone.type("Name", "Joe's Diner");
        phone.type("Address", "12 Main  St, Springfield");
        phone.type("Phone", "555-1234");
        phone.tap("OK");
        assertTrue(phone.activity() instanceof GooglePlaceActivity);
        assertEquals("Joe's Diner", text(phone, R.id.nameLabel));
        assertEquals("555-1234", text(phone, R.id.phoneLabel));
        phone.tap("directionsButton");
        directions = phone.outsideIntents.get(phone.outsideIntents.size() - 1);
        assertEquals("google.navigation:q=12+Main+St,+Springfield", directions.getDataString());
        assertEquals("com.google.android.apps.maps", directions.getPackage());
    }

    @Test
    public void mapTakesNoFixesWhilePausedAndLetsGoOfItselfWhenLeft() {
        Phone phone = new Phone().allowAll().boot(backend.server.baseUrl());
        phone.tap("OK");
        phone.logIn("TF1001", "100200");
        phone.tap("startShipmentButton");
        phone.tap("mapButton");
        MapFragment fragment = (MapFragment) ((FragmentActivity) phone.activity()).getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(mapRequestsFixes(phone));
        phone.tap("findPlacesButton");
        assertFalse(mapRequestsFixes(phone));
        phone.back();
        assertTrue(mapRequestsFixes(phone));

        phone.back();
        assertFalse(mapRequestsFixes(phone));
        assertFalse(EventBus.getDefault().isRegistered(fragment));
        assertFalse(((Handler) ReflectionHelpers.getField(fragment, "mHandler")).hasCallbacks(fragment.mStatusChecker));
    }

    /** The map asks for a fix every 500 ms; the tracking service's requests are slower. */
    private static boolean mapRequestsFixes(Phone phone) {
        for (LocationRequest request : shadowOf((LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE)).getLocationRequests(LocationManager.GPS_PROVIDER)) {
            if (request.getIntervalMillis() == 500) {
                return true;
            }
        }
        return false;
    }

    private static GoogleMap map(Phone phone) throws ReflectiveOperationException {
        MapFragment fragment = (MapFragment) ((FragmentActivity) phone.activity()).getSupportFragmentManager().findFragmentById(android.R.id.content);
        Field field = MapFragment.class.getDeclaredField("mMap");
        field.setAccessible(true);
        return (GoogleMap) field.get(fragment);
    }

    private static String at(LatLng position) {
        return position.latitude + "," + position.longitude;
    }

    private static String text(Phone phone, int id) {
        return ((TextView) phone.activity().findViewById(id)).getText().toString();
    }
}
