/*
 * Stand-in for the chart library: the app calls a customised line-chart library that no registry
 * serves, so this small replacement is written from the app's calls.
 */
package com.github.mikephil.charting.c;

/** The x axis: its labels are the chart data's x values. */
public class j extends a {
    /** Labels skipped between two drawn labels (more are skipped where they would overlap). */
    public int labelSpace = 4;
    public k position = k.BOTTOM;

    public void b(int labelSpace) {
        this.labelSpace = labelSpace;
    }

    public void a(k position) {
        this.position = position;
    }
}
