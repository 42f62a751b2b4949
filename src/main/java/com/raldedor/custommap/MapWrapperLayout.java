/*
 * Frame layout that sits around the map view and sees each touch before its children do.
 */
package com.raldedor.custommap;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map's view and reports touch drags to its OnDragListener.
 */
public class MapWrapperLayout extends FrameLayout {

    private OnDragListener mOnDragListener;

    public interface OnDragListener {
        void onDrag(MotionEvent motionEvent);
    }

    public MapWrapperLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only move events go to the listener, so down and up touches are not reported. With no
        // listener set, nothing is reported.
        if (mOnDragListener != null && ev.getAction() == MotionEvent.ACTION_MOVE) {
            mOnDragListener.onDrag(ev);
        }
        // The event is passed on every time, so the wrapped map still receives each touch.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnDragListener(OnDragListener mOnDragListener) {
        this.mOnDragListener = mOnDragListener;
    }
}
