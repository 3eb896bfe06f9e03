package com.bridetro.convoy.android.phone.scenes.shipment_details;

import com.bridetro.convoy.android.phone.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.R;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.scenes.login.LoginActivity;
import com.bridetro.convoy.android.phone.scenes.shared_models.ActiveShipment;
import com.bridetro.convoy.android.phone.scenes.shipments.ShipmentsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OptionsJobTest {

    @Rule
    public final Backend driver = new Backend();

    private boolean resting() {
        return driver.server.log("TF1001").get("IsResting").getAsBoolean();
    }

    private String tracking() {
        return driver.server.log("TF1001").get("TrackingState").getAsString();
    }

    private int statusType() {
        return driver.server.shipment("TF1001").get("StatusType").getAsInt();
    }

    /** Opens the status screen the way its launcher does: extra "shipment" = the current status type. */
    private static void openStatusSelection(Phone phone) {
        Activity details = phone.activity();
        details.startActivityForResult(new Intent(details, ShipmentStatusSelectionActivity.class).putExtra("shipment", 5),
                ShipmentDetailsActivity.REQUEST_SHIPMENT_STATUS_CHANGE);
        phone.settle();
    }

    @Test
    public void pauseAndResumeTracking() {
        Phone phone = driver.onDetails();
        // What the tracking service does on its first fix (issue 10): tracking starts.
        ActiveShipment.getInstance().startTracking("TrackingService", phone.app);
        phone.settle();
        assertTrue(phone.describe().contains("text_view_tracking_status: TRACKING"));

        phone.tap("image_view_tracking_status");
        phone.tap("Pause");
        phone.tap("YES");
        assertTrue(resting());
        assertTrue(phone.describe().contains("text_view_tracking_status: PAUSED"));

        phone.tap("image_view_tracking_status");
        phone.tap("Resume");
        assertEquals(false, resting());
        assertEquals("started", tracking());
        assertTrue(phone.describe().contains("text_view_tracking_status: TRACKING"));
    }

    @Test
    public void completeTheShipment() {
        Phone phone = driver.onDetails();
        phone.gps(30.2672, -97.7431);
        phone.tap("image_view_tracking_status");
        phone.tap("Complete");
        phone.tap("YES");

        assertEquals(6, statusType());
        assertEquals("cancelled", tracking());
        assertTrue(phone.activity() instanceof ShipmentsActivity);
        assertTrue(phone.describe().contains("referenceNumber: PRO-558244"));
        assertFalse(phone.describe().contains("PRO-558201"));
    }

    @Test
    public void exitTheShipment() {
        Phone phone = driver.onDetails();
        phone.tap("image_view_tracking_status");
        phone.tap("Exit");
        phone.tap("YES");

        assertEquals("cancelled", tracking());
        assertEquals(5, statusType());
        assertTrue(phone.activity() instanceof ShipmentsActivity);
    }

    @Test
    public void statusSelectionListsTheServersStatusesAndSetsOne() {
        Phone phone = driver.onDetails();
        openStatusSelection(phone);
        LinearLayout rows = phone.activity().findViewById(R.id.status_selection_layout);
        List<String> names = new ArrayList<>();
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            String name = ((TextView) rows.getChildAt(i).findViewById(R.id.text_view)).getText().toString();
            names.add(name);
            if (rows.getChildAt(i).findViewById(R.id.checkmark_image_view).getVisibility() == View.VISIBLE) {
                checked.add(name);
            }
        }
        assertEquals(Arrays.asList("Pending", "Dispatched", "In Transit", "En Route", "At Shipper", "At Consignee", "Delivered", "Complete"), names);
        assertEquals(Arrays.asList("In Transit"), checked);

        phone.tap("At Consignee");
        assertEquals(11, statusType());
        assertTrue(phone.activity() instanceof ShipmentDetailsActivity);
    }

    @Test
    public void statusCompleteEndsTheShipmentAtLogin() {
        Phone phone = driver.onDetails();
        openStatusSelection(phone);
        phone.tap("Complete");

        assertEquals(8, statusType());
        assertTrue(phone.activity() instanceof LoginActivity);
        assertTrue(phone.describe().contains("Thank you"));
        assertEquals("", PreferencesManager.getInstance().getPreferences().getAuthToken());
    }

    @Test
    public void endShipmentFromTheStatusScreenCancelsTracking() {
        Phone phone = driver.onDetails();
        openStatusSelection(phone);
        phone.tap("end_tracking_button");
        phone.tap("End Shipment");

        assertEquals("cancelled", tracking());
        assertTrue(phone.activity() instanceof LoginActivity);
    }
}
