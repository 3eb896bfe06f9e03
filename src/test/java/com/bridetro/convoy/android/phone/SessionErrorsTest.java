/*
 * Robolectric tests that drive the app against a local backend and check what happens when the
 * server refuses a session or ends a shipment. Each test starts logged in through logIn, and each
 * scenario ends with assertSessionCleared.
 */
package com.bridetro.convoy.android.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridetro.convoy.android.phone.model.Preferences;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.scenes.login.LoginActivity;
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.URI;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SessionErrorsTest {

    @Rule
    public final Backend backend = new Backend();
    private final Phone phone = new Phone().allowAll();

    /**
     * Runs before each test: it boots against the backend, taps OK, logs in as TF2001 and requires
     * the shipment details screen.
     */
    @Before
    public void logIn() {
        phone.boot(backend.server.baseUrl());
        phone.tap("OK");
        phone.logIn("TF2001", "300400");
        assertTrue(phone.activity() instanceof ShipmentDetailsActivity);
    }

    /**
     * A cleared session means the login screen, with the stored token and shipment id reading as
     * empty strings rather than null.
     */
    private void assertSessionCleared() {
        assertTrue(phone.activity() instanceof LoginActivity);
        Preferences preferences = PreferencesManager.getInstance().getPreferences();
        assertEquals("", preferences.getAuthToken());
        assertEquals("", preferences.getShipmentId());
    }

    @Test
    public void callWithForgottenTokenReturnsToLogin() throws IOException {
        // The new server reuses the old port so the base URL passed to boot stays the same, but it
        // is started afresh from seed.json and did not take part in the login from setup.
        int port = URI.create(backend.server.baseUrl()).getPort();
        backend.server.stop();
        backend.server = BackendServer.start(BackendServer.class.getResourceAsStream("seed.json"), port);

        phone.boot(backend.server.baseUrl());
        assertSessionCleared();
    }

    @Test
    public void sessionEndedWhileAddingANoteThenWhileCompleting() {
        phone.gps(40.0, -105.0);
        // Only the next CreateStopNote call is answered with 401, so the second half can log in
        // again and fail on ShipmentStatus instead.
        backend.server.answerNext("POST /FreightPortal/mobileApi/CreateStopNote", 401);
        phone.tap("stop_options_button");
        phone.tap("button_stop_notes");
        phone.tap("fab");
        phone.type("editText", "Gate code 4411");
        phone.tap("Save");
        assertSessionCleared();

        phone.logIn("TF2001", "300400");
        phone.gps(40.0, -105.0);
        backend.server.answerNext("POST /FreightPortal/MobileAPI/ShipmentStatus", 460);
        phone.tap("image_view_tracking_status");
        phone.tap("Complete");
        phone.tap("YES");
        assertSessionCleared();
    }

    @Test
    public void shipmentEndedByServerCancelsTrackingAndRestarts() {
        // Set before boot so that the first shipment details request after startup is the one
        // refused; the server's log for TF2001 must then show tracking as cancelled.
        backend.server.answerNext("POST /FreightPortal/MobileAPI/v2/ShipmentDetails", 460);

        phone.boot(backend.server.baseUrl());
        assertSessionCleared();
        assertEquals("cancelled", backend.server.log("TF2001").get("TrackingState").getAsString());
    }
}
