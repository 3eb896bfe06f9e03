package com.bridetro.convoy.android.phone.scenes.stop_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;
import android.widget.TimePicker;

import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.R;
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
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Picks a date, taps Set, picks a time, taps Set: the two steps of the date_time_picker dialog. */
    private static void pick(Phone phone, int year, int month, int day, int hour, int minute) {
        ((DatePicker) phone.dialog().findViewById(R.id.date_picker)).updateDate(year, month, day);
        phone.tap("date_time_set");
        TimePicker time = phone.dialog().findViewById(R.id.time_picker);
        time.setHour(hour);
        time.setMinute(minute);
        phone.tap("date_time_set");
    }

    @Test
    public void markArrivalAndDepartureAtAStop() {
        Phone phone = driver.onDetails();
        phone.tap("stop_options_button#2");
        phone.tap("button_stop_details");
        assertTrue(phone.describe().contains("description_text: ORD-1001"));
        assertTrue(phone.describe().contains("stop_actual_arrival_date: --/--/--:--"));
        assertFalse(phone.describe().contains("edit_departed_time"));

        phone.tap("Arrived");
        pick(phone, 2024, Calendar.JANUARY, 2, 11, 5);
        assertEquals("2024-01-02T11:05:00+05:30", driver.stop(2).get("StopActualArrivalDate").getAsString());
        assertTrue(phone.describe().contains("stop_actual_arrival_date: 01/02/24 11:05"));

        phone.tap("edit_departed_time");
        pick(phone, 2024, Calendar.JANUARY, 2, 12, 40);
        assertEquals("2024-01-02T12:40:00+05:30", driver.stop(2).get("StopDepartureDate").getAsString());
        assertTrue(phone.describe().contains("stop_departure_date: 01/02/24 12:40"));
    }

    @Test
    public void aTimeInTheFutureIsRefused() {
        Phone phone = driver.onDetails();
        phone.tap("stop_options_button#2");
        phone.tap("button_stop_details");
        phone.tap("Arrived");
        pick(phone, Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY, 2, 11, 5);

        assertEquals("Date can not be in the future", ShadowToast.getTextOfLatestToast());
        assertNotNull(phone.dialog());
        assertFalse(driver.stop(2).has("StopActualArrivalDate"));
    }
}
