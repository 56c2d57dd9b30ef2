/*
 * Stand-in for the chart library: the app calls a customised line-chart library that no registry
 * serves, so this small replacement is written from the app's calls.
 */
package com.github.mikephil.charting.c;

/** A y axis: its range (from the data where not set) and the formatter of its labels. */
public class l extends a {
    public Float min;
    public Float max;
    public boolean startAtZero = true;
    public com.github.mikephil.charting.h.j formatter;

    public void c(float max) {
        this.max = max;
    }

    public void b(float min) {
        this.min = min;
    }

    public void f(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void a(com.github.mikephil.charting.h.j formatter) {
        this.formatter = formatter;
    }
}
