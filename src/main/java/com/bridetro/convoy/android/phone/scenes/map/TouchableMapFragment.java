/*
 * Wraps the map's own view in a TouchableWrapper and passes a touch listener through to it.
 */
package com.bridetro.convoy.android.phone.scenes.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment whose view sits in a TouchableWrapper, so touches on the map can be reported.
 */
public class TouchableMapFragment extends SupportMapFragment {

    private TouchableWrapper touchableWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        touchableWrapper = new TouchableWrapper(getActivity());
        touchableWrapper.addView(super.onCreateView(inflater, container, savedInstanceState));
        return touchableWrapper;
    }

    /**
     * Works only after onCreateView, since before that the wrapper field is still null. So
     * MapStateListener must be built once the view exists.
     */
    public void setTouchListener(TouchableWrapper.OnTouchListener listener) {
        touchableWrapper.setTouchListener(listener);
    }
}
