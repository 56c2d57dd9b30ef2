/*
 * Stand-in for the chart library: the app calls a customised line-chart library that no registry
 * serves, so this small replacement is written from the app's calls.
 */
package com.github.mikephil.charting.d;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.List;

/** One line of the chart: its entries and how it is drawn. */
public class j {
    public final List<h> entries;
    public final String label;
    public com.github.mikephil.charting.c.m axis = com.github.mikephil.charting.c.m.LEFT;
    public boolean visible = true;
    /** Whether its draggable entries follow a finger. */
    public boolean draggable;
    public int color = Color.rgb(140, 234, 255);
    public float lineWidth = 1f;
    /** Dash and gap lengths and phase, in dp; null draws a solid line. */
    public float[] dash;
    public boolean cubic;
    public float cubicIntensity = 0.2f;
    public boolean filled;
    public int fillColor = Color.rgb(140, 234, 255);
    public int fillAlpha = 85;
    public boolean drawCircles = true;
    public boolean drawCircleHole = true;
    public int circleColor = Color.rgb(140, 234, 255);
    public int highlightColor = Color.rgb(255, 187, 115);
    public boolean drawValues = true;
    public int valueTextColor = Color.BLACK;
    /** In dp. */
    public float valueTextSize = 9f;
    public Typeface valueTypeface;
    public com.github.mikephil.charting.h.j valueFormatter;

    public j(List<h> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<h> i() {
        return entries;
    }

    /** The entry at this x index, or null. */
    public h c(int xIndex) {
        for (h entry : entries) {
            if (entry.xIndex == xIndex) {
                return entry;
            }
        }
        return null;
    }

    public void a(com.github.mikephil.charting.c.m axis) {
        this.axis = axis;
    }

    public void a(boolean visible) {
        this.visible = visible;
    }

    public void c(boolean draggable) {
        this.draggable = draggable;
    }

    public void d(int color) {
        this.color = color;
    }

    public void d(float lineWidthDp) {
        this.lineWidth = lineWidthDp;
    }

    public void a(float dashLength, float gapLength, float phase) {
        this.dash = new float[] {dashLength, gapLength, phase};
    }

    public void e(boolean cubic) {
        this.cubic = cubic;
    }

    public void b(float cubicIntensity) {
        this.cubicIntensity = cubicIntensity;
    }

    public void g(boolean filled) {
        this.filled = filled;
    }

    public void i(int fillColor) {
        this.fillColor = fillColor;
    }

    public void j(int fillAlpha) {
        this.fillAlpha = fillAlpha;
    }

    public void b(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void f(boolean drawCircleHole) {
        this.drawCircleHole = drawCircleHole;
    }

    public void h(int circleColor) {
        this.circleColor = circleColor;
    }

    public void a(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void d(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void c(Typeface valueTypeface) {
        this.valueTypeface = valueTypeface;
    }

    public void a(com.github.mikephil.charting.h.j valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
