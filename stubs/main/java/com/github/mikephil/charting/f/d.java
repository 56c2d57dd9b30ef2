/*
 * Stand-in for the chart library: the app calls a customised line-chart library that no registry
 * serves, so this small replacement is written from the app's calls.
 */
package com.github.mikephil.charting.f;

import android.view.MotionEvent;

import com.github.mikephil.charting.d.h;

/** Told of the chart's touches. */
public interface d {
    /** A touch went down near an entry that can be dragged. */
    void a(h entry, int dataSetIndex, com.github.mikephil.charting.h.d highlight);

    /** A touch went down with no such entry. */
    void c();

    /** The dragged entry moved with the finger (move and up events); xIndex is its x index. */
    void a(h entry, int xIndex, MotionEvent event);
}
