/*
 * Exercises the shipment queue screen. Each test first boots the Phone against the Backend server,
 * dismisses the first-launch dialog with OK and logs in as a seeded driver, which leaves it on the
 * queue. Tests then tap Start, make the server fail with answerNext, open the queue directly, or
 * reseed and log in again. They check the top activity, the describe text, toasts and the stored
 * Preferences.
 */
package com.bridetro.convoy.android.phone.scenes.shipments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bridetro.convoy.android.phone.Backend;
import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.model.Preferences;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ShipmentsJobTest {

    @Rule
    public final Backend backend = new Backend();
    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh Phone.
     */
    private final Phone phone = new Phone().allowAll();

    @Before
    public void openQueue() {
        phone.boot(backend.server.baseUrl());
        phone.tap("OK");
        phone.logIn("TF1001", "100200");
    }

    @Test
    public void pickingAShipmentOpensIt() {
        // Start opens the shipment, which must also store an auth token and clear the flag saying
        // the queue is showing.
        phone.tap("Start");

        assertTrue(phone.activity() instanceof ShipmentDetailsActivity);
        assertTrue(phone.describe().contains("PRO-558244"));
        Preferences preferences = PreferencesManager.getInstance().getPreferences();
        assertFalse(preferences.getAuthToken().isEmpty());
        assertFalse(preferences.isQueueShowing());
    }

    @Test
    public void failedPickSaysSoAndStaysOnTheQueue() {
        // Only the next call to that route answers 500, so the tap below is the one that fails.
        backend.server.answerNext("POST /FreightPortal/MobileAPI/v2/ShipmentDetails", 500);
        phone.tap("Start");

        assertEquals("Unable to access shipment", ShadowToast.getTextOfLatestToast());
        // After the failure the queue stays on top, with no details screen opened.
        assertTrue(phone.activity() instanceof ShipmentsActivity);
    }

    @Test
    public void queueOpenedWithoutItsListShowsNoShipment() {
        // A bare intent carries no shipment list, so the queue must show no rows rather than
        // crash.
        phone.open(new Intent(phone.app, ShipmentsActivity.class));

        assertTrue(phone.activity() instanceof ShipmentsActivity);
        assertFalse(phone.describe().contains("referenceNumber"));
    }

    @Test
    public void queueLeftWithBackTakesNoPartInTheNextLogin() {
        // Leaving the queue with back before booting again checks that no earlier queue stays
        // under the new one.
        phone.back();
        phone.boot(backend.server.baseUrl());
        phone.logIn("TF1001", "100200");

        assertTrue(phone.activity() instanceof ShipmentsActivity);
        phone.back();
        // A single back ends with no activity, so only the new queue was on the stack.
        assertNull(phone.activity());
    }

    @Test
    public void secondAddressLinesStayWithTheirShipment() throws IOException {
        // Builds a queue of seven copies of the seed's second entry; only the first copy keeps
        // second address lines, the other six have those fields removed.
        backend.reseed(seed -> {
            JsonObject first = seed.getAsJsonArray("ShipmentQueue").get(1).getAsJsonObject();
            JsonArray queue = new JsonArray();
            queue.add(first);
            for (int i = 0; i < 6; i++) {
                JsonObject other = first.deepCopy();
                other.remove("PickupAddressLine2");
                other.remove("DestinationAddressLIne2");
                queue.add(other);
            }
            first.addProperty("PickupAddressLine2", "Dock 4");
            first.addProperty("DestinationAddressLIne2", "Gate B");
            seed.add("ShipmentQueue", queue);
        });
        // The reseeded data takes effect only through a new boot and login, here as the other
        // seeded driver.
        phone.back();
        phone.boot(backend.server.baseUrl());
        phone.logIn("TF1002", "100200");
        assertTrue(phone.describe().contains("originAddress2: Dock 4"));

        // Dragging the list upward scrolls the first row away, so later rows reuse recycled views;
        // rows for copies without second lines must not show the first row's text.
        phone.swipe("shipments_recycler_view", 100, 1500, 100, 0);
        String screen = phone.describe();
        assertFalse(screen.contains("Dock 4"));
        assertFalse(screen.contains("Gate B"));
    }
}
