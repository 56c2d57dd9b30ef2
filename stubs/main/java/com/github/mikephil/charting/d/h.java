/*
 * Stand-in for the chart library: the app calls a customised line-chart library that no registry
 * serves, so this small replacement is written from the app's calls.
 */
package com.github.mikephil.charting.d;

/** One point of a data set: a value at an x index. */
public class h {
    public float value;
    public int xIndex;
    /** Whether a finger can drag the point up and down. */
    public final boolean draggable;
    /** The fourth constructor argument; the app's calls do not show its use, so it is only kept. */
    public final boolean flag;

    /** A point that can be dragged. */
    public h(float value, int xIndex) {
        this(value, xIndex, true, false);
    }

    public h(float value, int xIndex, boolean draggable) {
        this(value, xIndex, draggable, false);
    }

    public h(float value, int xIndex, boolean draggable, boolean flag) {
        this.value = value;
        this.xIndex = xIndex;
        this.draggable = draggable;
        this.flag = flag;
    }

    public float e() {
        return value;
    }

    public void b(float value) {
        this.value = value;
    }

    /** Moves the point to another x index. */
    public void b(int xIndex) {
        this.xIndex = xIndex;
    }

    public boolean g() {
        return draggable;
    }
}
