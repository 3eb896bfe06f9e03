package com.bridetro.convoy.android.phone.scenes.shipments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridetro.convoy.android.phone.Backend;
import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.model.Preferences;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShipmentsJobTest {

    @Rule
    public final Backend backend = new Backend();
    private final Phone phone = new Phone().allowAll();

    @Before
    public void openQueue() {
        phone.boot(backend.server.baseUrl());
        phone.tap("OK");
        phone.logIn("TF1001", "100200");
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
        backend.server.answerNext("POST /FreightPortal/MobileAPI/v2/ShipmentDetails", 500);
        phone.tap("Start");

        assertEquals("Unable to access shipment", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.activity() instanceof ShipmentsActivity);
    }
}
