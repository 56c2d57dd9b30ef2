/*
 * Chart value formatter that prints a float rounded to a whole number with thousands grouping,
 * e.g. 1234567.4 becomes "1,234,567" in an English locale.
 */
package br.com.jalrolia.stx2436.fragments;

import java.text.DecimalFormat;

class ThousandsValueFormatter implements com.github.mikephil.charting.h.j {
    private DecimalFormat formatter;
    final BatteryFragment owner;

    ThousandsValueFormatter(final BatteryFragment owner) {
        this.owner = owner;
    }

    @Override
    public String a(float value) {
        formatter = new DecimalFormat("###,###,###,##0");
        return formatter.format(value);
    }
}
