package com.bridetro.convoy.android.phone.scenes.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.Backend;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NotesJobTest {

    @Rule
    public final Backend driver = new Backend();

    @Test
    public void listAStopsNotesAndAddOne() {
        Phone phone = driver.onDetails();
        phone.tap("stop_options_button#2");
        phone.tap("button_stop_notes");
        assertTrue(phone.describe().contains("description_text: Receiving closes for lunch 12:00-12:30"));

        phone.tap("fab");
        phone.tap("Save");
        assertTrue(phone.activity() instanceof AddNoteActivity);
        assertEquals("Enter in some text", ShadowToast.getTextOfLatestToast());

        phone.type("editText", "Pallets shrink-wrapped");
        phone.tap("Save");

        JsonArray notes = driver.stop(2).getAsJsonArray("ShipmentStopNotes");
        assertEquals(2, notes.size());
        assertEquals("Pallets shrink-wrapped", notes.get(1).getAsJsonObject().get("Text").getAsString());
        assertTrue(phone.activity() instanceof NotesActivity);
        assertTrue(phone.describe().contains("description_text: Receiving closes for lunch 12:00-12:30\n"));
        assertTrue(phone.describe().contains("description_text: Pallets shrink-wrapped\n"));
    }

    @Test
    public void directionsSearchTheWholeAddress() throws IOException {
        Phone phone = driver.onDetailsWithStops(stops -> stops.get(1).getAsJsonObject()
                .addProperty("StreetAddress1", "88 Aquarena Springs Dr #4 & Dock B"));
        phone.tap("stop_options_button#2");
        phone.tap("button_stop_notes");
        phone.tap("address");

        Uri maps = phone.outsideIntents.get(phone.outsideIntents.size() - 1).getData();
        assertEquals("0,0?q= 88 Aquarena Springs Dr #4 & Dock B San Marcos, TX", maps.getSchemeSpecificPart());
        assertNull(maps.getFragment());
    }
}
