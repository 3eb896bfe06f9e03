/*
 * Turns map touches into four callbacks: touched, released, camera started moving and camera
 * stopped. A touch starts a chain of 100 ms posts on the main looper that compares camera
 * positions. Movement reports unsettled once, and an unchanged camera with the finger up reports
 * settled and ends the chain. Subclasses implement the callbacks, which all run on the main
 * thread.
 */
package com.bridetro.convoy.android.phone.scenes.map;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Reports touches on the map and whether its camera is still moving. It registers itself on the
 * fragment's touch wrapper when created; after a touch the camera is polled every 100 ms until it
 * has stopped moving and the finger is up.
 */
public abstract class MapStateListener {

    private static final int POLL_INTERVAL = 100;

    private final GoogleMap map;
    private final Handler handler;
    private boolean mapTouched = false;
    /**
     * Starts true, so a touch that never moves the camera produces neither the unsettled nor the
     * settled callback.
     */
    private boolean mapSettled = true;
    /**
     * Keeps repeated touches from starting a second chain of posts.
     */
    private boolean polling = false;
    private CameraPosition lastPosition;

    private final Runnable cameraChecker = new Runnable() {
        @Override
        public void run() {
            CameraPosition position = map.getCameraPosition();
            // Example: touch at 0 ms, camera moved by 100 ms → onMapUnsettled; unchanged at 200 ms
            // with the finger up → onMapSettled, and polling stops. While the finger stays down,
            // the chain continues even if the camera is still.
            if (!position.equals(lastPosition)) {
                lastPosition = position;
                if (mapSettled) {
                    mapSettled = false;
                    onMapUnsettled();
                }
            } else if (!mapTouched) {
                if (!mapSettled) {
                    mapSettled = true;
                    onMapSettled();
                }
                polling = false;
                return;
            }
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    public MapStateListener(GoogleMap map, TouchableMapFragment fragment, Activity activity) {
        this.map = map;
        this.handler = new Handler(activity.getMainLooper());
        fragment.setTouchListener(new TouchableWrapper.OnTouchListener() {
            @Override
            public void onTouch() {
                mapTouched = true;
                onMapTouched();
                if (!polling) {
                    polling = true;
                    // Recorded at the touch, so the first check compares against where the camera
                    // was at that moment.
                    lastPosition = MapStateListener.this.map.getCameraPosition();
                    handler.postDelayed(cameraChecker, POLL_INTERVAL);
                }
            }

            @Override
            public void onRelease() {
                mapTouched = false;
                onMapReleased();
            }
        });
    }

    public abstract void onMapTouched();

    public abstract void onMapReleased();

    public abstract void onMapUnsettled();

    public abstract void onMapSettled();
}
