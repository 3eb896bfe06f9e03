package com.bridetro.convoy.android.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridetro.convoy.android.phone.model.Preferences;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.scenes.login.LoginActivity;
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.URI;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SessionErrorsTest {

    private BackendServer server;
    private final Phone phone = new Phone().allowAll();

    @Before
    public void logIn() throws IOException {
        server = BackendServer.start();
        phone.boot(server.baseUrl());
        phone.tap("OK");
        phone.type("shipment_id_edit_text", "TF2001");
        phone.type("motor_carrier_number_edit_text", "300400");
        phone.tap("track_shipment_button");
        assertTrue(phone.activity() instanceof ShipmentDetailsActivity);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void assertSessionCleared() {
        assertTrue(phone.activity() instanceof LoginActivity);
        Preferences preferences = PreferencesManager.getInstance().getPreferences();
        assertEquals("", preferences.getAuthToken());
        assertEquals("", preferences.getShipmentId());
    }

    @Test
    public void callWithForgottenTokenReturnsToLogin() throws IOException {
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        server = BackendServer.start(BackendServer.class.getResourceAsStream("seed.json"), port);

        phone.boot(server.baseUrl());
        assertSessionCleared();
    }

    @Test
    public void shipmentEndedByServerCancelsTrackingAndRestarts() {
        server.answerNext("POST /FreightPortal/MobileAPI/v2/ShipmentDetails", 460);

        phone.boot(server.baseUrl());
        assertSessionCleared();
        assertEquals("cancelled", server.log("TF2001").get("TrackingState").getAsString());
    }
}
