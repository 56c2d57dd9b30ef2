/*
 * Stand-in for the chart library: the app calls a customised line-chart library that no registry
 * serves, so this small replacement is written from the app's calls.
 */
package com.github.mikephil.charting.d;

import android.graphics.Typeface;

import java.util.List;

/**
 * What a chart shows: the x labels (one an x index), which of them have a dashed guide line, and
 * the data sets.
 */
public class i {
    public final List<String> xVals;
    /** One flag an x index, or null for none. */
    public final List<Boolean> dashed;
    public final List<j> dataSets;

    public i(List<String> xVals, List<j> dataSets) {
        this(xVals, null, dataSets);
    }

    public i(List<String> xVals, List<Boolean> dashed, List<j> dataSets) {
        this.xVals = xVals;
        this.dashed = dashed;
        this.dataSets = dataSets;
    }

    public j b(int index) {
        return dataSets.get(index);
    }

    public int f() {
        return dataSets.size();
    }

    /** Relabels one x index. */
    public void a(int xIndex, String label) {
        xVals.set(xIndex, label);
    }

    /** Shows or hides the values of every data set. */
    public void a(boolean drawValues) {
        for (j set : dataSets) {
            set.d(drawValues);
        }
    }

    public void c(int valueTextColor) {
        for (j set : dataSets) {
            set.valueTextColor = valueTextColor;
        }
    }

    public void a(float valueTextSizeDp) {
        for (j set : dataSets) {
            set.valueTextSize = valueTextSizeDp;
        }
    }

    public void a(Typeface valueTypeface) {
        for (j set : dataSets) {
            set.c(valueTypeface);
        }
    }
}
