/*
 * Stand-in for the chart library: the app calls a customised line-chart library that no registry
 * serves, so this small replacement is written from the app's calls.
 */
package com.github.mikephil.charting.c;

/** An axis: its grid lines, labels and axis line. */
public abstract class a extends b {
    public boolean drawGridLines = true;
    public boolean drawLabels = true;
    public boolean drawAxisLine = true;

    public void a(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void b(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public void c(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }
}
