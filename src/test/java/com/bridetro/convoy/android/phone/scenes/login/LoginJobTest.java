package com.bridetro.convoy.android.phone.scenes.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.scenes.shipments.ShipmentsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private BackendServer server;

    @Before
    public void startServer() throws IOException {
        server = BackendServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loginWithSeededShipmentOpensItsQueue() {
        Phone phone = new Phone().allowAll().boot(server.baseUrl());
        phone.tap("OK");
        phone.type("shipment_id_edit_text", "TF1001");
        phone.type("motor_carrier_number_edit_text", "100200");
        phone.tap("track_shipment_button");

        assertTrue(phone.activity() instanceof ShipmentsActivity);
        assertEquals("TF1001", PreferencesManager.getInstance().getPreferences().getShipmentId());
    }
}
