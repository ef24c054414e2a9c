/*
 * Maps gestures on a dictionary row to adapter actions: a double tap zooms the row stored in
 * touchedView, and a confirmed single tap selects it. onDown returns true so the detector keeps
 * receiving the gesture's events and can tell single taps from double taps.
 */
package com.syrebex.wikivajeh;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    final DictionListAdapter adapter;

    TapGestureListener(DictionListAdapter l) {
        this.adapter = l;
    }

    public final boolean onDoubleTap(MotionEvent e) {
        adapter.zoomItem(adapter.touchedView);
        return true;
    }

    public final boolean onDown(MotionEvent e) {
        return true;
    }

    /**
     * This fires only when no second tap follows, so a double tap does not also select the row.
     */
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        adapter.selectItem(adapter.touchedView);
        return true;
    }

    public final boolean onSingleTapUp(MotionEvent e) {
        return true;
    }
}
