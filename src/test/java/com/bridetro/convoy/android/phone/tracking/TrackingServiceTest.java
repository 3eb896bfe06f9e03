/*
 * Tests how TrackingService handles EventBus events about position posts. queueAfterPostFailedWith
 * seeds the stored queue with one position, starts the service through Robolectric's service
 * controller, and posts an ErrorEvent wrapping a Retrofit HTTP error of the given status. It
 * returns the stored queue as it stands right after the post. The second test checks that a
 * sent-position event removes only the head of a two-entry queue.
 */
package com.bridetro.convoy.android.phone.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.event.ErrorEvent;
import com.bridetro.convoy.android.phone.event.ExitShipmentEvent;
import com.bridetro.convoy.android.phone.model.Preferences;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.service.event.PositionSentEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import de.greenrobot.event.EventBus;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {

    /**
     * A queue entry is latitude, longitude and an offset timestamp; entries are joined with '|'.
     */
    private static final String QUEUE = "40.0,-105.0,2024-01-04T05:00:00-07:00";
    private static final String NEXT = "40.1,-105.1,2024-01-04T05:02:00-07:00";

    /** A running service with one queued position gets a failed post's status. */
    private String queueAfterPostFailedWith(int status) {
        new Phone().allowAll();
        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        Preferences preferences = preferencesManager.getPreferences();
        preferences.setTenFourLocationQueue(QUEUE);
        preferencesManager.savePreferences(preferences);
        // The controller creates the service and delivers one start command, flags 0 and start ID
        // 1.
        Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);

        String url = "http://127.0.0.1/FreightPortal/MobileAPI/TrackingPosition";
        Response response = new Response(url, status, "Status " + status, Collections.emptyList(), null);
        // The HTTP status reaches the service only through the Response inside the RetrofitError.
        EventBus.getDefault().post(new ErrorEvent("TRACKING", "failed", "Error", RetrofitError.httpError(url, response, null, null)));
        return PreferencesManager.getInstance().getPreferences().getTenFourLocationQueue();
    }

    @Test
    public void sessionEndingStatusesStopTrackingAndExitTheShipment() {
        // Each of 401, 460 and 462 must empty the queue and leave a sticky ExitShipmentEvent.
        for (int status : new int[] {401, 460, 462}) {
            assertEquals("", queueAfterPostFailedWith(status));
            assertNotNull(EventBus.getDefault().getStickyEvent(ExitShipmentEvent.class));
        }
        // A 500 keeps the queued position, and no ExitShipmentEvent remains sticky.
        assertEquals(QUEUE, queueAfterPostFailedWith(500));
        assertNull(EventBus.getDefault().getStickyEvent(ExitShipmentEvent.class));
    }

    @Test
    public void serviceStartedAgainDropsOnlyTheSentPosition() {
        new Phone().allowAll();
        // A first service is created, started and destroyed before a second one starts, so only
        // the running instance should act on the event.
        Robolectric.buildService(TrackingService.class).create().startCommand(0, 1).destroy();
        Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        Preferences preferences = preferencesManager.getPreferences();
        // Two entries are stored, so dropping too much or too little shows in the remaining text.
        preferences.setTenFourLocationQueue(QUEUE + "|" + NEXT);
        preferencesManager.savePreferences(preferences);

        // postSticky delivers to current subscribers and is kept for later ones; exactly NEXT must
        // remain.
        EventBus.getDefault().postSticky(new PositionSentEvent("TRACKING", null));
        assertEquals(NEXT, PreferencesManager.getInstance().getPreferences().getTenFourLocationQueue());
    }
}
