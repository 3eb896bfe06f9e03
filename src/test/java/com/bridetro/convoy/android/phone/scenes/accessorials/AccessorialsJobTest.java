/*
 * Robolectric tests for the accessorials screen of an order, reached from the stop details screen.
 * The test taps and types on the phone, then checks the order's FreightOrderAccessorials array as
 * the backend stores it.
 */
package com.bridetro.convoy.android.phone.scenes.accessorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.Backend;
import com.bridetro.convoy.android.phone.scenes.stop_details.StopDetailsActivity;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The qualifier gives Robolectric a screen 1600dp tall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AccessorialsJobTest {

    @Rule
    public final Backend driver = new Backend();

    /**
     * Reads order 0 of stop 1 from the backend each time, so every assertion sees what the last
     * save sent.
     */
    private JsonArray accessorials() {
        return driver.order(1, 0).getAsJsonArray("FreightOrderAccessorials");
    }

    private String note(int index) {
        return accessorials().get(index).getAsJsonObject().get("AccessorialNote").getAsString();
    }

    @Test
    public void addEditAndRemoveAccessorialsOfAnOrder() {
        // The first row's note is typed without a checkbox tap, and the second row is checked
        // first; saving must give two entries in screen order, the second named Lumper.
        Phone phone = driver.onDetails();
        phone.tap("stop_options_button#1");
        phone.tap("button_stop_details");
        phone.tap("button_accessorial");
        phone.type("edit_text_note", "Waited 3h at the dock");
        phone.tap("checkbox#2");
        phone.type("edit_text_note#2", "Two lumpers");
        phone.tap("save_button");

        assertEquals(2, accessorials().size());
        assertEquals("Waited 3h at the dock", note(0));
        assertEquals("Lumper", accessorials().get(1).getAsJsonObject().get("AccessorialName").getAsString());
        assertEquals("Two lumpers", note(1));
        assertTrue(phone.activity() instanceof StopDetailsActivity);

        // Reopening shows the saved note again; unchecking the first row and saving leaves only
        // the second entry, now at index 0.
        phone.tap("button_accessorial");
        assertTrue(phone.describe().contains("edit_text_note: Two lumpers"));
        phone.tap("checkbox#1");
        phone.tap("save_button");

        assertEquals(1, accessorials().size());
        assertEquals("Two lumpers", note(0));
        assertTrue(phone.activity() instanceof StopDetailsActivity);
    }

    @Test
    public void eachOrderListsOnlyItsOwnAccessorials() {
        Phone phone = driver.onDetails();
        phone.tap("stop_options_button#1");
        phone.tap("button_stop_details");
        // Another order's accessorials button must open an empty list, with none of the note
        // fields seen for the first order.
        phone.tap("button_accessorial#2");

        assertTrue(phone.activity() instanceof AccessorialsActivity);
        assertFalse(phone.describe().contains("edit_text_note"));
    }
}
