/*
 * Handles the boot-completed broadcast. When a non-empty auth token is stored, the tracking start
 * time is positive and the user is not resting, it resumes tracking, arms a 15-minute repeating
 * heartbeat and posts an event. Otherwise it cancels any heartbeat.
 */
package com.bridetro.convoy.android.phone.tracking;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.bridetro.convoy.android.phone.model.Preferences;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.service.ShipmentService;

import java.util.concurrent.TimeUnit;

public class TrackingReceiver extends BroadcastReceiver {
    static JobScheduler jobScheduler;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent triggerIntent = new Intent(context, HeartbeatAlarmReceiver.class);
            // This matches the PendingIntent that HeartbeatAlarmReceiver cancels: same receiver
            // and request code 0.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, triggerIntent, 0);
            Log.d(TrackingManager.TAG, "ACTION_BOOT_COMPLETED");

            Preferences preferences  = PreferencesManager.getInstance().getPreferences();

            // All four conditions must hold. A start time of 0 or less, or a resting state, leads
            // to the cancel branch.
            if (preferences.getAuthToken() != null && !preferences.getAuthToken().isEmpty()
                    && preferences.getTrackingStartTime().getTime() > 0 && !preferences.isResting()) {

                TrackingManager.getITracker().resumeTracking(context);

                // Cancelling first leaves a single schedule for this PendingIntent.
                alarmManager.cancel(pi);
                // The first fire is immediate because the start is the current elapsed time. After
                // that it fires every 900000 ms, and it wakes the device because of
                // ELAPSED_REALTIME_WAKEUP.
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime(), TimeUnit.MINUTES.toMillis(15), pi);
                ShipmentService.getInstance().postEventToFirebase(context, "ResumeTrackingAfterReboot");

            } else {
                alarmManager.cancel(pi);
            }
        }
    }
}
