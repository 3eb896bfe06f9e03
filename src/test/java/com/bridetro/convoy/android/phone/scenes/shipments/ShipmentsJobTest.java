package com.bridetro.convoy.android.phone.scenes.shipments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.model.Preferences;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShipmentsJobTest {

    private BackendServer server;
    private final Phone phone = new Phone().allowAll();

    @Before
    public void openQueue() throws IOException {
        server = BackendServer.start();
        phone.boot(server.baseUrl());
        phone.tap("OK");
        phone.type("shipment_id_edit_text", "TF1001");
        phone.type("motor_carrier_number_edit_text", "100200");
        phone.tap("track_shipment_button");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pickingAShipmentOpensIt() {
        phone.tap("Start");

        assertTrue(phone.activity() instanceof ShipmentDetailsActivity);
        assertTrue(phone.describe().contains("PRO-558244"));
        Preferences preferences = PreferencesManager.getInstance().getPreferences();
        assertFalse(preferences.getAuthToken().isEmpty());
        assertFalse(preferences.isQueueShowing());
    }

    @Test
    public void failedPickSaysSoAndStaysOnTheQueue() {
        server.answerNext("POST /FreightPortal/MobileAPI/v2/ShipmentDetails", 500);
        phone.tap("Start");

        assertEquals("Unable to access shipment", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.activity() instanceof ShipmentsActivity);
    }
}
