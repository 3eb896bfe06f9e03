package com.bridetro.convoy.android.phone.interfaces;

import android.content.Context;

/**
 * A GPX file name is passed to start and a reason to stop, but neither to resume.
 */
public interface ITracker {
	public void startTracking(Context context, float distance, long lowestUpdateRate, long fastestUpdateRate, String gpxFileName);
	public void resumeTracking(Context context);
	public void stopTracking(Context context, String reason);
}
