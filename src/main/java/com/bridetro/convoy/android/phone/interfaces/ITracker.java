package com.bridetro.convoy.android.phone.interfaces;

import android.content.Context;

/**
 * packetId is passed to start and stop but not to resume.
 */
public interface ITracker {
	public void startTracking(Context context, float distance, long lowestUpdateRate, long fastestUpdateRate, String packetId);
	public void resumeTracking(Context context);
	public void stopTracking(Context context, String packetId);
}
