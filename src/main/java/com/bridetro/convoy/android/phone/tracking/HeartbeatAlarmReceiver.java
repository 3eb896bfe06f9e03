/*
 * Runs on each heartbeat alarm broadcast. While the "isTracking" preference is true, it restarts
 * tracking if the last post is older than the post interval. Once the flag is false, it cancels
 * the heartbeat alarm itself.
 */
package com.bridetro.convoy.android.phone.tracking;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;
import androidx.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

public class HeartbeatAlarmReceiver extends WakefulBroadcastReceiver {

    public static final String TAG = HeartbeatAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TrackingManager.TAG, "onReceive HeartbeatAlarmReceiver");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("isTracking", false)) {
            // A value of 0 means no post has been recorded yet. The check below treats that as a
            // reason not to resume.
            long lastPostTime = prefs.getLong("lastPostTime",0);
            long interval = prefs.getLong("locationPostInterval", TimeUnit.MINUTES.toMillis(2));
            // Example: with the default interval of 120000 ms, a last post 180000 ms ago gives
            // 180000 > 120000, so tracking resumes. A gap of 90000 ms does nothing.
            if (lastPostTime != 0 && (System.currentTimeMillis() - lastPostTime) > interval) {
                TrackingManager.getITracker().resumeTracking(context);
            }

        } else {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // This is built the same way as the PendingIntent in TrackingReceiver: same receiver
            // and request code 0. The two therefore match, so cancel removes the repeating alarm
            // that was set there.
            Intent triggerIntent = new Intent(context, HeartbeatAlarmReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, triggerIntent, 0);
            alarmManager.cancel(pi);
        }
    }

}
