package com.bridetro.convoy.android.phone.scenes.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;


import com.bridetro.convoy.android.phone.Backend;
import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.TenFourApplication;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsActivity;
import com.bridetro.convoy.android.phone.scenes.shipments.ShipmentsActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Base64;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import retrofit.client.Header;
import retrofit.client.Request;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Rule
    public final Backend backend = new Backend();
    private final Phone phone = new Phone().allowAll();

    private void login(String shipmentId, String mcId) {
        phone.boot(backend.server.baseUrl());
        phone.tap("OK");
        phone.logIn(shipmentId, mcId);
    }

    @Test
    public void loginWithSeededShipmentOpensItsQueue() {
        login("TF1001", "100200");

        assertTrue(phone.activity() instanceof ShipmentsActivity);
        assertTrue(phone.describe().contains("PRO-558244"));
        assertEquals("TF1001", PreferencesManager.getInstance().getPreferences().getShipmentId());
    }

    @Test
    public void loginToTheOnlyShipmentOfItsQueueOpensItsDetails() {
        login("TF2001", "300400");

        assertTrue(phone.activity() instanceof ShipmentDetailsActivity);
        assertTrue(phone.describe().contains("PRO-770310"));
        assertFalse(PreferencesManager.getInstance().getPreferences().getAuthToken().isEmpty());
    }

    @Test
    public void emptyFieldShowsItsMessageAndSendsNothing() {
        login("TF1001", "");

        assertEquals("Please enter a valid Shipment ID and Motor Carrier ID.", ShadowToast.getTextOfLatestToast());
        assertNull(phone.dialog());
        assertTrue(phone.activity() instanceof LoginActivity);
    }

    @Test
    public void wrongPairSaysSoAndStartsAgain() {
        login("TF1001", "300400");
        assertTrue(phone.describe().contains("The information you entered is incorrect"));

        phone.back();
        assertTrue(phone.activity() instanceof LoginActivity);
        assertTrue(phone.describe().contains("[Shipment ID]"));
        assertTrue(PreferencesManager.getInstance().getPreferences().getAuthToken().isEmpty());
    }

    @Test
    public void startTrackingLinkLogsInByItself() {
        phone.boot(backend.server.baseUrl());
        phone.tap("OK");
        phone.command("open tenfourmobile://starttracking?tenFourId=TF2001&mcNumber=300400");

        assertTrue(phone.activity() instanceof ShipmentDetailsActivity);
        assertTrue(phone.describe().contains("PRO-770310"));
    }

    @Test
    public void shipmentsTrackedElsewhereLeaveTheQueue() throws IOException {
        HttpURLConnection otherPhone = post("/FreightPortal/MobileAPI/v2/ShipmentDetails", "Basic " + Base64.getEncoder().encodeToString("TF1002:100200".getBytes()));
        JsonObject answer = JsonParser.parseReader(new InputStreamReader(otherPhone.getInputStream())).getAsJsonObject();
        assertEquals(200, post("/FreightPortal/MobileAPI/ShipmentTracking", "Bearer " + answer.get("access_token").getAsString()).getResponseCode());

        login("TF1001", "100200");

        assertTrue(phone.activity() instanceof ShipmentDetailsActivity);
        assertTrue(phone.describe().contains("PRO-558201"));
    }

    @Test
    public void alwaysShowFlagOpensTheQueueOfOne() throws IOException {
        backend.reseed(seed -> seed.addProperty("AlwayShowQueueFlag", true));

        login("TF2001", "300400");

        assertTrue(phone.activity() instanceof ShipmentsActivity);
        assertTrue(phone.describe().contains("PRO-770310"));
    }

    @Test
    public void queueAnswerWithoutItsListOpensTheShipment() {
        backend.server.answerNext("GET /FreightPortal/MobileAPI/ShipmentQueue", 200);
        login("TF1001", "100200");

        assertTrue(phone.activity() instanceof ShipmentDetailsActivity);
        assertTrue(phone.describe().contains("PRO-558201"));
    }

    @Test
    public void queueAnswerWithoutTheAlwaysShowFlagOpensTheOnlyShipment() throws IOException {
        backend.reseed(seed -> seed.remove("AlwayShowQueueFlag"));

        login("TF2001", "300400");

        assertTrue(phone.activity() instanceof ShipmentDetailsActivity);
    }

    @Test
    public void aRedirectIsFollowedWithTheCredentialsOnlyOnItsOwnHost() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            exchange.getResponseHeaders().add("Location", path.equals("/old") ? "/new" : "https://localhost:" + server.getAddress().getPort() + "/new");
            exchange.sendResponseHeaders(path.equals("/new") ? 200 : 302, -1);
            exchange.close();
        });
        server.start();
        TenFourApplication app = (TenFourApplication) RuntimeEnvironment.getApplication();
        List<Header> basic = List.of(new Header("Authorization", "Basic VEYxMDAxOjEwMDIwMA=="));
        try {
            // A relative Location on the same server: followed there, and the login's host is kept with its port
            assertEquals(200, app.new Client().execute(new Request("GET", base + "/old", basic, null)).getStatus());
            assertEquals(base, app.mHostUrl);

            // Another host: it does not become the app's host
            assertThrows(IOException.class, () -> app.new Client().execute(new Request("GET", base + "/away", basic, null)));
            assertEquals(base, app.mHostUrl);
        } finally {
            server.stop(0);
        }
    }

    private HttpURLConnection post(String path, String authorization) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", authorization);
        return connection;
    }
}
