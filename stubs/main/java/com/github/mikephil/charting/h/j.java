/*
 * Stand-in for the chart library: the app calls a customised line-chart library that no registry
 * serves, so this small replacement is written from the app's calls.
 */
package com.github.mikephil.charting.h;

/** Turns an axis or entry value into the text drawn for it. */
public interface j {
    String a(float value);
}
