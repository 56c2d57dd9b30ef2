/*
 * Formats chart axis values held in tenths: nonzero values are divided by ten and shown with one
 * decimal place, so -240 prints as -24.0.
 */
package br.com.jalrolia.stx2436.fragments;

import java.text.DecimalFormat;

class ChartValueFormatter implements com.github.mikephil.charting.h.j {

    final br.com.jalrolia.stx2436.fragments.LimiterFragment fragment;
    // formats the axis values, tenths shown with one decimal place
    private DecimalFormat formatter;

    ChartValueFormatter(LimiterFragment limiterfragment) {
        fragment = limiterfragment;
    }

    @Override
    public String a(float value) {
        // Zero gets its own pattern, because "##.0" would print it as ".0".
        if (value == 0) {
            formatter = new DecimalFormat("##");
            return formatter.format(value);
        } else {
            formatter = new DecimalFormat("##.0");
            return formatter.format(value / 10f);
        }
    }
}
