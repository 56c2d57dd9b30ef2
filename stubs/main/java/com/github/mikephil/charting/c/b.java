/*
 * Stand-in for the chart library: the app calls a customised line-chart library that no registry
 * serves, so this small replacement is written from the app's calls.
 */
package com.github.mikephil.charting.c;

import android.graphics.Color;
import android.graphics.Typeface;

/** What the axes and the legend share: on/off and the look of their text. */
public abstract class b {
    public boolean enabled = true;
    public Typeface typeface;
    public int textColor = Color.BLACK;
    /** In dp. */
    public float textSize = 10f;

    public void d(boolean enabled) {
        this.enabled = enabled;
    }

    public void a(Typeface typeface) {
        this.typeface = typeface;
    }

    public void a(int textColor) {
        this.textColor = textColor;
    }

    public void a(float textSizeDp) {
        this.textSize = textSizeDp;
    }
}
