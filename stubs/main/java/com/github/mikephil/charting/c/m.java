/*
 * Stand-in for the chart library: the app calls a customised line-chart library that no registry
 * serves, so this small replacement is written from the app's calls.
 */
package com.github.mikephil.charting.c;

/** The axis a data set is scaled to. */
public enum m {
    LEFT
}
