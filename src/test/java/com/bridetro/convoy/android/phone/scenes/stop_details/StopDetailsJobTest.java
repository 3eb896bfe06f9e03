/*
 * Tests the stop details screen, which records a stop's actual arrival and departure through a
 * two-step date and time dialog. It checks that the server stores each time with the phone zone's
 * offset and that both screens show it back. The default time zone is set to Asia/Kolkata before
 * each test and restored after, so the stored offsets are the same on any machine.
 */
package com.bridetro.convoy.android.phone.scenes.stop_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsActivity;
import com.bridetro.convoy.android.phone.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class StopDetailsJobTest {

    @Rule
    public final Backend driver = new Backend();

    private TimeZone zone;

    @Before
    public void phoneInIndia() {
        zone = TimeZone.getDefault();
        // TimeZone.setDefault changes the whole JVM, so the restore step keeps other tests' zones
        // unaffected; Asia/Kolkata has a fixed +05:30 offset with no daylight saving.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Picks a date, taps Set, picks a time, taps Set: the two steps of the date_time_picker dialog. */
    private static void pick(Phone phone, String date, String time) {
        // The date must be set before the same dialog moves on to its time step.
        phone.type("date_picker", date);
        phone.tap("date_time_set");
        phone.type("time_picker", time);
        phone.tap("date_time_set");
    }

    @Test
    public void markArrivalAndDepartureAtAStop() {
        Phone phone = driver.onDetails();
        phone.tap("stop_options_button#2");
        phone.tap("button_stop_details");
        assertTrue(phone.describe().contains("description_text: ORD-1001"));
        // Before any arrival the time shows as a placeholder, and the departure edit control is
        // absent.
        assertTrue(phone.describe().contains("stop_actual_arrival_date: --/--/--:--"));
        assertFalse(phone.describe().contains("edit_departed_time"));

        phone.tap("Arrived");
        pick(phone, "2024-01-02", "11:05");
        // The picked local 11:05 is stored as 11:05:00 with +05:30 appended, not converted to UTC.
        assertEquals("2024-01-02T11:05:00+05:30", driver.stop(2).get("StopActualArrivalDate").getAsString());
        assertTrue(phone.describe().contains("stop_actual_arrival_date: 01/02/24 11:05"));

        // The departure edit control appears only after an arrival is recorded.
        phone.tap("edit_departed_time");
        pick(phone, "2024-01-02", "12:40");
        assertEquals("2024-01-02T12:40:00+05:30", driver.stop(2).get("StopDepartureDate").getAsString());
        assertTrue(phone.describe().contains("stop_departure_date: 01/02/24 12:40"));

        // The details screen relaunches itself on the stop screen's result and shows the new times.
        phone.back();
        assertTrue(phone.activity() instanceof ShipmentDetailsActivity);
        // The line shows the scheduled window, then the new arrival and departure times.
        assertTrue(phone.describe().contains("dateTime: 01/02/24 11:00-13:00 01/02/24 11:05 01/02/24 12:40"));
    }

    @Test
    public void aTimeInTheFutureIsRefused() {
        Phone phone = driver.onDetails();
        phone.tap("stop_options_button#2");
        phone.tap("button_stop_details");
        phone.tap("Arrived");
        // A date in next year is in the future on any day the test runs.
        pick(phone, (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-01-02", "11:05");

        assertEquals("Date can not be in the future", ShadowToast.getTextOfLatestToast());
        assertNotNull(phone.dialog());
        // The dialog stays open after the toast, and the server's stop has no arrival field at
        // all.
        assertFalse(driver.stop(2).has("StopActualArrivalDate"));
    }
}
