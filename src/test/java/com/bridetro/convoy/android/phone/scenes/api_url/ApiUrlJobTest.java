/*
 * Robolectric tests for changing the API base URL the app talks to. A second server is started
 * beside the backend rule's server. Stopping the first server before further calls shows that
 * later requests reach the new URL. hostUrl reads the value the app persisted, and it is null if
 * nothing was stored.
 */
package com.bridetro.convoy.android.phone.scenes.api_url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.bridetro.convoy.android.phone.Backend;
import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.TenFourApplication;
import com.bridetro.convoy.android.phone.scenes.login.LoginActivity;
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ApiUrlJobTest {

    @Rule
    public final Backend backend = new Backend();
    /**
     * Started in startServers and stopped in stopServers, since the Backend rule only covers its
     * own server.
     */
    private BackendServer other;
    private final Phone phone = new Phone().allowAll();

    @Before
    public void startServers() throws IOException {
        other = BackendServer.start();
        phone.boot(backend.server.baseUrl());
        phone.tap("OK");
    }

    @After
    public void stopServers() {
        other.stop();
    }

    private String hostUrl() {
        return phone.app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("host_url", null);
    }

    @Test
    public void urlSetAfterDebugLoginIsTheOneTheAppUses() {
        // The debug credentials lead to the URL screen, which must show the URL in use before it
        // is replaced.
        phone.logIn("debug", "gubed");
        assertTrue(phone.activity() instanceof SetApiActivity);
        assertTrue(phone.describe().contains(backend.server.baseUrl()));
        phone.type("url", other.baseUrl());
        phone.tap("set_api_url_button");
        // From here the original server answers nothing, so the later login and the PRO-770310
        // shipment can only come from the other server.
        backend.server.stop();

        assertTrue(phone.activity() instanceof LoginActivity);
        phone.logIn("TF2001", "300400");
        assertTrue(phone.activity() instanceof ShipmentDetailsActivity);
        assertTrue(phone.describe().contains("PRO-770310"));
        assertEquals(other.baseUrl(), hostUrl());
    }

    @Test
    public void defaultGoesBackToProduction() {
        // Opens the URL screen directly and checks that the application's mHostUrl field changes
        // at once.
        phone.open(new Intent(phone.app, ApiUrlActivity.class));
        phone.type("url", other.baseUrl());
        phone.tap("set_api_url_button");
        assertEquals(other.baseUrl(), TenFourApplication.getInstance().mHostUrl);

        // This debug login goes to the other server set just above; tapping default must reset
        // both the field and the stored host_url to PROD_HOST_URL.
        phone.logIn("debug", "gubed");
        phone.tap("set_default_url_button");
        backend.server.stop();
        assertEquals(TenFourApplication.PROD_HOST_URL, TenFourApplication.getInstance().mHostUrl);
        assertEquals(TenFourApplication.PROD_HOST_URL, hostUrl());
    }
}
