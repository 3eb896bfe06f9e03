/*
 * A frame layout that tells one listener when a touch starts (ACTION_DOWN) and ends (ACTION_UP),
 * then passes every event on through the normal dispatch.
 */
package com.bridetro.convoy.android.phone.scenes.map;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    public interface OnTouchListener {
        void onTouch();
        void onRelease();
    }

    private OnTouchListener onTouchListener;

    public TouchableWrapper(Context context) {
        super(context);
    }

    /**
     * The listener must be set before the first touch arrives, because dispatchTouchEvent calls it
     * without a null check.
     */
    public void setTouchListener(OnTouchListener listener) {
        this.onTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.onTouchListener.onTouch();
                break;

            case MotionEvent.ACTION_UP:
                this.onTouchListener.onRelease();
                break;
            default:
                break;
        }
        // Delegating to super keeps normal touch handling for the children, so the wrapper only
        // observes events.
        return super.dispatchTouchEvent(event);
    }
}
