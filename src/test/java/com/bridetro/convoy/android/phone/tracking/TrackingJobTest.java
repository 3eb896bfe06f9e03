/*
 * Runs location tracking end to end after logging in as a seeded driver. GPS fixes are fed through
 * the shadow LocationManager and the phone clock is moved with waitSeconds. The tests then read
 * the server's log for posted positions, tracking entries and state. Helpers read the status label
 * and dialog text, check for a pending alarm, and tap items in the tracking status menu. The tests
 * cover the post interval, failed posts queued in preferences, best-accuracy choice, pause and
 * resume, provider off, no-fix escalation, the heartbeat, reboot and exit.
 */
package com.bridetro.convoy.android.phone.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import com.bridetro.convoy.android.phone.Backend;
import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.R;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.scenes.shipments.ShipmentsActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingJobTest {

    /**
     * The route key answerNext uses to fail a position post.
     */
    private static final String POSITION = "POST /FreightPortal/MobileAPI/TrackingPosition";

    @Rule
    public final Backend backend = new Backend();
    private final Phone phone = new Phone().allowAll();

    /**
     * Login as this driver starts tracking at once, so each test begins in the acquiring state.
     */
    @Before
    public void logIn() {
        phone.boot(backend.server.baseUrl());
        phone.tap("OK");
        phone.logIn("TF2001", "300400");
    }

    /**
     * The server's per-driver log holds Positions, Tracking, TrackingState and IsResting.
     */
    private JsonObject log() {
        return backend.server.log("TF2001");
    }

    /**
     * Latitudes in post order; list equality below checks both count and order.
     */
    private List<Double> latitudes() {
        List<Double> latitudes = new ArrayList<>();
        for (JsonElement position : log().getAsJsonArray("Positions")) {
            latitudes.add(position.getAsJsonObject().get("Latitude").getAsDouble());
        }
        return latitudes;
    }

    private String status() {
        return ((TextView) phone.activity().findViewById(R.id.text_view_tracking_status)).getText().toString();
    }

    /**
     * Throws if no dialog is showing.
     */
    private String dialogText(int id) {
        return ((TextView) phone.dialog().findViewById(id)).getText().toString();
    }

    /** The heartbeat is the only alarm the app sets. */
    private boolean heartbeatScheduled() {
        // Reports whether any alarm is still pending.
        return shadowOf((AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm() != null;
    }

    /**
     * Opens the tracking status menu and taps one of its items.
     */
    private void options(String button) {
        phone.tap("image_view_tracking_status");
        phone.tap(button);
    }

    /** A GPS fix of the given accuracy in metres (phone.gps gives 5 m). */
    private void fix(double latitude, float accuracy) {
        // Longitude is fixed at -105, since only latitude is compared.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-105);
        location.setAccuracy(accuracy);
        // Both timestamps come from the current clocks, so the fix counts as fresh.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs pending work so the app has handled the fix before the test goes on.
        phone.settle();
    }

    @Test
    public void loginStartsTrackingAndPostsPositionsAtTheInterval() {
        assertEquals("ACQUIRING", status());
        // No tracking entry exists until the first fix arrives.
        assertEquals(0, log().getAsJsonArray("Tracking").size());

        phone.gps(40.0, -105.0);
        assertEquals("TRACKING", status());
        assertEquals("started", log().get("TrackingState").getAsString());
        // The first fix is posted at once.
        assertEquals(List.of(40.0), latitudes());
        phone.waitSeconds(125);
        phone.gps(40.1, -105.1);
        phone.waitSeconds(60);
        // The post near 120 s repeats the last fix, 40.0, because 40.1 came at 125 s; the post
        // near 240 s then sends 40.1.
        assertEquals(List.of(40.0, 40.0), latitudes());
        phone.waitSeconds(60);

        assertEquals(List.of(40.0, 40.0, 40.1), latitudes());
        assertEquals(1, log().getAsJsonArray("Tracking").size());
    }

    @Test
    public void aStartWaitingForItsFirstFixGoesOnAfterAStopIsVisited() {
        // Visiting a stop before the first fix must not lose the pending start.
        phone.tap("stop_options_button");
        phone.tap("button_stop_details");
        phone.back();
        phone.gps(40.0, -105.0);

        assertEquals("TRACKING", status());
        assertEquals(List.of(40.0), latitudes());
    }

    @Test
    public void positionsAreQueuedWhilePostsFailAndSentLaterInOrder() throws InterruptedException {
        phone.gps(40.0, -105.0);
        phone.waitSeconds(125);
        // The post near 240 s, carrying 40.1, fails and leaves it in the queue as latitude,
        // longitude and time.
        backend.server.answerNext(POSITION, 500);
        phone.gps(40.1, -105.1);
        phone.waitSeconds(120);
        assertEquals(List.of(40.0, 40.0), latitudes());
        assertTrue(PreferencesManager.getInstance().getPreferences().getTenFourLocationQueue().startsWith("40.1,-105.1,"));

        // The 20 s send lock a failed post leaves runs on the JDK clock, which the phone's clock
        // does not move.
        Thread.sleep(20_000);
        phone.gps(40.2, -105.2);
        phone.waitSeconds(120);

        // The next post sends the queued 40.1 before 40.2, and the queue empties.
        assertEquals(List.of(40.0, 40.0, 40.1, 40.2), latitudes());
        assertEquals("", PreferencesManager.getInstance().getPreferences().getTenFourLocationQueue());
    }

    /** Fixes come at most once a minute (the update interval) and posts every two minutes. */
    @Test
    public void theMostAccurateFixSinceTheLastPostIsPosted() {
        phone.gps(40.0, -105.0);
        untilPosted(2);
        // Smaller accuracy values are tighter fixes, so of 41.0 at 10 m and 42.0 at 30 m the next
        // post sends 41.0.
        fix(41.0, 10);
        phone.waitSeconds(61);
        // The 61 s wait passes the one-minute update interval, so this second fix is taken.
        fix(42.0, 30);
        untilPosted(3);
        fix(43.0, 30);
        phone.waitSeconds(61);
        // Of 43.0 at 30 m and 44.0 at 10 m, 44.0 is sent.
        fix(44.0, 10);
        untilPosted(4);

        assertEquals(List.of(40.0, 40.0, 41.0, 44.0), latitudes());
    }

    /** Runs the clock until the backend.server holds that many positions; it stops just after a post. */
    private void untilPosted(int count) {
        // The 300 s cap turns a missing post into a failed assertion instead of an endless loop,
        // and 5 s steps stop the clock soon after a post.
        for (int seconds = 0; latitudes().size() < count && seconds < 300; seconds += 5) {
            phone.waitSeconds(5);
        }
    }

    @Test
    public void pauseStopsTrackingAndResumeStartsItAgain() {
        phone.gps(40.0, -105.0);
        options("Pause");
        // Pause asks for confirmation; fixes taken while paused are not posted.
        phone.tap("YES");
        assertEquals("PAUSED", status());
        assertTrue(log().get("IsResting").getAsBoolean());
        phone.waitSeconds(65);
        phone.gps(40.1, -105.1);
        phone.waitSeconds(120);
        assertEquals(List.of(40.0), latitudes());

        // Resume needs no confirmation, and its first fix is posted at once.
        options("Resume");
        assertEquals("TRACKING", status());
        assertFalse(log().get("IsResting").getAsBoolean());
        phone.gps(40.2, -105.2);
        assertEquals(List.of(40.0, 40.2), latitudes());
        // Resuming adds a second tracking entry.
        assertEquals(2, log().getAsJsonArray("Tracking").size());
    }

    @Test
    public void locationOffShowsItsNotificationAndTheProblemOnTheScreen() {
        phone.gps(40.0, -105.0);
        // Turning off the GPS provider must raise the notification within two minutes.
        shadowOf((LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        phone.waitSeconds(120);
        NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Unable to Track Shipment", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentTitle());

        phone.tap("image_view_tracking_status");
        phone.back();
        assertEquals("PROBLEM", status());
        // After the status screen is opened and closed, the status reads PROBLEM and a dialog
        // shows the location-off message.
        assertEquals(phone.app.getString(R.string.gps_network_not_enabled), dialogText(android.R.id.message));
    }

    @Test
    public void noFixShowsTheTrackingProblemThenTheTrackingFailure() {
        // With no fix for 31 s, the problem dialog appears; its button sends the location settings
        // intent.
        phone.waitSeconds(31);
        assertEquals("TRACKING PROBLEM", dialogText(androidx.appcompat.R.id.alertTitle));
        phone.tap("Open Location Settings");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, phone.outsideIntents.get(phone.outsideIntents.size() - 1).getAction());

        phone.tap("image_view_tracking_status");
        phone.back();
        // Another 31 s with no fix turns the problem into a failure, drops the status to edit-only
        // and reports the failed state to the server.
        phone.waitSeconds(31);
        assertEquals("TRACKING FAILURE", dialogText(androidx.appcompat.R.id.alertTitle));
        assertEquals("EDIT ONLY", status());
        assertEquals(2, log().getAsJsonArray("Tracking").size());
        assertEquals("failed", log().get("TrackingState").getAsString());
    }

    @Test
    public void heartbeatResumesStalledTrackingAndEndsOnceTrackingIsOff() {
        phone.gps(40.0, -105.0);
        phone.waitSeconds(125);
        // The system ends the service; its last post grows older than the post interval.
        phone.app.stopService(new Intent(phone.app, TrackingService.class));
        phone.waitSeconds(15 * 60);
        // After the 15-minute heartbeat restarts tracking, the next fix is posted at once.
        phone.gps(40.1, -105.1);
        assertEquals(List.of(40.0, 40.0, 40.1), latitudes());

        options("Pause");
        phone.tap("YES");
        // Pausing leaves the heartbeat scheduled; once it fires with tracking off, it is not
        // rescheduled.
        assertTrue(heartbeatScheduled());
        phone.waitSeconds(15 * 60);
        assertFalse(heartbeatScheduled());
    }

    @Test
    public void bootResumesTrackingOfAStartedShipmentThatIsNotResting() {
        phone.gps(40.0, -105.0);
        phone.reboot();
        // After a reboot, tracking of the started, non-resting shipment resumes, and the first fix
        // is posted without waiting.
        phone.gps(40.1, -105.1);
        assertEquals(List.of(40.0, 40.1), latitudes());

        // Boots the app again to reach the status menu, then reboots while paused, which must
        // schedule no heartbeat.
        phone.boot(backend.server.baseUrl());
        options("Pause");
        phone.tap("YES");
        phone.reboot();
        assertFalse(heartbeatScheduled());
    }

    @Test
    public void exitCancelsTracking() {
        phone.gps(40.0, -105.0);
        options("Exit");
        phone.tap("YES");
        // Exit reports the cancelled state, returns to the queue and leaves no alarm; later fixes
        // are not posted.
        assertEquals("cancelled", log().get("TrackingState").getAsString());
        assertTrue(phone.activity() instanceof ShipmentsActivity);
        assertFalse(heartbeatScheduled());

        phone.waitSeconds(65);
        phone.gps(40.1, -105.1);
        phone.waitSeconds(120);
        assertEquals(List.of(40.0), latitudes());
    }
}
