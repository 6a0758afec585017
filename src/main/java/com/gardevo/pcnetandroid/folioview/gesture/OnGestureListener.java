package com.gardevo.pcnetandroid.folioview.gesture;

import android.view.MotionEvent;

/**
 * The gestures the reader hands to its content views.
 */
public interface OnGestureListener {
    /**
     * True when the listener wants the rest of the gesture.
     */
    boolean onDown(MotionEvent event);

    boolean onSingleTapConfirmed(MotionEvent event);

    /**
     * The part of a scroll the reader may perform.
     */
    Vector2D allowScroll(Vector2D scrollDelta);

    /**
     * Takes no gesture and allows every scroll.
     */
    class SimpleOnGestureListener implements OnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return false;
        }

        @Override
        public Vector2D allowScroll(Vector2D scrollDelta) {
            return scrollDelta;
        }
    }

    class Vector2D {
        public int x;
        public int y;

        public Vector2D(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
