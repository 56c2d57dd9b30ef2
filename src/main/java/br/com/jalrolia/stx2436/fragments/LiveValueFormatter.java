/*
 * Chart value formatter that renders a float as a whole number with grouping separators, e.g.
 * 12345.6 becomes "12,346" in an English locale.
 */
package br.com.jalrolia.stx2436.fragments;

import java.text.DecimalFormat;

class LiveValueFormatter implements com.github.mikephil.charting.h.j {
    private DecimalFormat formatter;
    final BatteryFragment owner;

    LiveValueFormatter(final BatteryFragment owner) {
        this.owner = owner;
    }

    @Override
    public String a(float value) {
        formatter = new DecimalFormat("###,###,###,##0");
        return formatter.format(value);
    }

}
