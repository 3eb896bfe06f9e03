package com.bridetro.convoy.android.phone.scenes.api_url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.TenFourApplication;
import com.bridetro.convoy.android.phone.scenes.login.LoginActivity;
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ApiUrlJobTest {

    private BackendServer server;
    private BackendServer other;
    private final Phone phone = new Phone().allowAll();

    @Before
    public void startServers() throws IOException {
        server = BackendServer.start();
        other = BackendServer.start();
        phone.boot(server.baseUrl());
        phone.tap("OK");
    }

    @After
    public void stopServers() {
        other.stop();
    }

    private void login(String shipmentId, String mcId) {
        phone.type("shipment_id_edit_text", shipmentId);
        phone.type("motor_carrier_number_edit_text", mcId);
        phone.tap("track_shipment_button");
    }

    private String hostUrl() {
        return phone.app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("host_url", null);
    }

    @Test
    public void urlSetAfterDebugLoginIsTheOneTheAppUses() {
        login("debug", "gubed");
        assertTrue(phone.activity() instanceof SetApiActivity);
        assertTrue(phone.describe().contains(server.baseUrl()));
        phone.type("url", other.baseUrl());
        phone.tap("set_api_url_button");
        server.stop();

        assertTrue(phone.activity() instanceof LoginActivity);
        login("TF2001", "300400");
        assertTrue(phone.activity() instanceof ShipmentDetailsActivity);
        assertTrue(phone.describe().contains("PRO-770310"));
        assertEquals(other.baseUrl(), hostUrl());
    }

    @Test
    public void defaultGoesBackToProduction() {
        phone.open(new Intent(phone.app, ApiUrlActivity.class));
        phone.type("url", other.baseUrl());
        phone.tap("set_api_url_button");
        assertEquals(other.baseUrl(), TenFourApplication.getInstance().mHostUrl);

        login("debug", "gubed");
        phone.tap("set_default_url_button");
        server.stop();
        assertEquals(TenFourApplication.PROD_HOST_URL, TenFourApplication.getInstance().mHostUrl);
        assertEquals(TenFourApplication.PROD_HOST_URL, hostUrl());
    }
}
