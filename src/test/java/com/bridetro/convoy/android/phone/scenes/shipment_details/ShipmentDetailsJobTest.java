/*
 * Drives the shipment details screen in Robolectric through the Backend rule and the Phone helper.
 * The tests check the screen's text dump and the intents the app hands to outside apps when a
 * stop's location is tapped. Each test starts on the details screen, opened by driver.onDetails or
 * by onDetailsWithStops. The second one lets a test edit the seeded stops JSON array before the
 * screen opens. lastOutside reads the newest intent the Phone recorded as leaving the app.
 */
package com.bridetro.convoy.android.phone.scenes.shipment_details;

import com.bridetro.convoy.android.phone.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.bridetro.convoy.android.phone.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

/**
 * The h1600dp qualifier gives every test a tall screen, so the stop list lays out more rows at
 * once for describe to read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ShipmentDetailsJobTest {

    /**
     * JUnit rules wrap each test, so the backend is set up before the phone is opened on the
     * details screen.
     */
    @Rule
    public final Backend driver = new Backend();

    /**
     * Reads the last recorded intent; with none recorded, get(-1) throws instead of returning
     * null.
     */
    private static Intent lastOutside(Phone phone) {
        return phone.outsideIntents.get(phone.outsideIntents.size() - 1);
    }

    @Test
    public void detailsShowTheStopsAndHandDirectionsToMaps() {
        Phone phone = driver.onDetails();
        String screen = phone.describe();
        assertTrue(screen.contains("text_view_shipment_id: PRO-558201"));
        // The newline and two-space indent in the expected text pin the name and address as
        // adjacent lines of one stop, in that order.
        assertTrue(screen.contains("stopName: Lone Star Foods DC\n  address: 1200 Industrial Blvd Austin, TX 78744"));
        assertTrue(screen.contains("stopTypeLabel: Stop 1\n  stopTypeStatus: En route"));
        assertTrue(screen.contains("stopName: Trinity Grocers"));

        // The #2 suffix reaches the stop at index 1 of the seeded array, as the suite-number test
        // below confirms by editing that entry.
        phone.tap("locationView#2");
        Intent maps = lastOutside(phone);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // Street, city and state are joined into one percent-encoded q parameter; the expected
        // text begins with an encoded space, so the exact joining is pinned.
        assertEquals("geo:0,0?q=%2088%20Aquarena%20Springs%20Dr%20San%20Marcos%2C%20TX", maps.getDataString());
        // With only the maps app available, the intent is addressed straight to its package and no
        // chooser is shown.
        assertEquals("com.google.android.apps.maps", maps.getPackage());
    }

    @Test
    public void aStopTimeWithoutOffsetShowsItsTime() throws IOException {
        // Gives the first stop an actual arrival with no UTC offset, to check that such a value
        // still parses and displays.
        Phone phone = driver.onDetailsWithStops(stops -> stops.get(0).getAsJsonObject().addProperty("StopActualArrivalDate", "2024-01-02T08:05:00"));
        // The dateTime line reads scheduled window, actual arrival, then departure; the arrival
        // shows the clock time as written, unshifted.
        assertTrue(phone.describe().contains("dateTime: 01/02/24 08:00-10:00 01/02/24 08:05 01/02/24 09:40"));
    }

    @Test
    public void withCoPilotInstalledTheDriverPicksTheApp() {
        Phone phone = driver.onDetails();
        PackageInfo coPilot = new PackageInfo();
        coPilot.packageName = "com.alk.copilot.truck.gps";
        // Installing a second navigation app's package in the shadow package manager makes a
        // location tap offer a choice of apps.
        shadowOf(phone.app.getPackageManager()).installPackage(coPilot);

        // Picks that app from the choice, whose URI carries street, city, state and zip as
        // separate, unencoded parameters.
        phone.tap("locationView#3");
        phone.tap("CoPilot");
        assertEquals("copilotv9://mydestination?type=LOCATION&action=GOTO&address=4100 Commerce St&city=Dallas&state=TX&zip=75226",
                lastOutside(phone).getDataString());

        // The choice is offered on every tap; picking the maps app gives the same geo form as when
        // it is the only app.
        phone.tap("locationView#3");
        phone.tap("Google Maps");
        assertEquals("geo:0,0?q=%204100%20Commerce%20St%20Dallas%2C%20TX", lastOutside(phone).getDataString());
    }

    @Test
    public void stopsListedOutOfSequenceKeepTheirOwnNotes() throws IOException {
        // Sequences 3, 2, 1: the first stop has a note, the last has none.
        Phone phone = driver.onDetailsWithStops(stops -> stops.set(0, stops.set(2, stops.get(0))));
        String screen = phone.describe();
        // indexOf returns -1 for a missing name and substring then throws, so a missing stop fails
        // with an exception. Otherwise the first slice, from one stop's name up to another's, must
        // hold no Notes header, and the text from the first-sequence stop to the end must hold
        // one, so each note follows its own stop.
        assertFalse(screen.substring(screen.indexOf("Trinity Grocers"), screen.indexOf("Hill Country Market")).contains("  Notes\n"));
        assertTrue(screen.substring(screen.indexOf("Lone Star Foods DC")).contains("  Notes\n"));
    }

    @Test
    public void aSuiteNumberReachesMapsWhole() throws IOException {
        // Puts a '#' into the second stop's street line.
        Phone phone = driver.onDetailsWithStops(stops -> stops.get(1).getAsJsonObject().addProperty("StreetAddress1", "88 Aquarena Springs Dr #5"));
        phone.tap("locationView#2");
        // getSchemeSpecificPart returns the decoded text, so this passes only if the '#' was
        // encoded and the whole address stayed inside the query.
        assertEquals("0,0?q= 88 Aquarena Springs Dr #5 San Marcos, TX", lastOutside(phone).getData().getSchemeSpecificPart());
        // An unencoded '#' would start a URI fragment and cut the address short; a null fragment
        // rules that out.
        assertNull(lastOutside(phone).getData().getFragment());

        PackageInfo coPilot = new PackageInfo();
        coPilot.packageName = "com.alk.copilot.truck.gps";
        // Once a second navigation app is installed, the address goes through the chooser path,
        // which must encode the '#' the same way.
        shadowOf(phone.app.getPackageManager()).installPackage(coPilot);
        phone.tap("locationView#2");
        phone.tap("Google Maps");
        assertEquals("0,0?q= 88 Aquarena Springs Dr #5 San Marcos, TX", lastOutside(phone).getData().getSchemeSpecificPart());
    }
}
