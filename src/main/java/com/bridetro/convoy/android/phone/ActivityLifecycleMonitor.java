/*
 * Counts activities in the resumed state from resume and pause callbacks and logs each switch
 * between foreground and background once. The flag starts as paused, so the first resume reports
 * foreground; the other lifecycle callbacks do nothing.
 */
package com.bridetro.convoy.android.phone;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = ActivityLifecycleMonitor.class.getSimpleName();

    private int resumedActivityCount = 0;
    private boolean applicationPaused = true;

    public void onActivityResumed(Activity activity) {
        resumedActivityCount++;
        if (applicationPaused && resumedActivityCount > 0) {
            applicationPaused = false;
            appDidGoToForeground();
        }
    }

    public void onActivityPaused(Activity activity) {
        // Android pauses the old activity before resuming the new one, so moving between two
        // screens takes the count 1 to 0 to 1 and logs background and then foreground.
        resumedActivityCount--;

        if (resumedActivityCount == 0 && !applicationPaused) {
            applicationPaused = true;
            appDidGoToBackground();
        }
    }

    private void appDidGoToForeground() {
        Log.d(TAG,"appDidGoToForground");
    }

    private void appDidGoToBackground() {
        Log.d(TAG,"appDidGoToBackground");
    }


    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    public void onActivityDestroyed(Activity activity) {

    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    public void onActivityStarted(Activity activity) {

    }

    public void onActivityStopped(Activity activity) {

    }
}
