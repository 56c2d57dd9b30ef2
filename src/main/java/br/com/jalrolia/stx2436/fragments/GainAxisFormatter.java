package br.com.jalrolia.stx2436.fragments;

import java.text.DecimalFormat;

class GainAxisFormatter implements com.github.mikephil.charting.h.j {

    private DecimalFormat decimalFormat;

    GainAxisFormatter(ParamEqualizerFragment paramEqualizerFragment) {

    }

    @Override
    public String a(float v) {

        // Zero prints as "0"; other values are tenths of dB, so 35 gives "3.5" and 5 gives "0.5".
        if (v == 0) {
            decimalFormat = new DecimalFormat("##");
            return decimalFormat.format(v);
        } else {
            decimalFormat = new DecimalFormat("#0.0");
            return decimalFormat.format(v / 10F);
        }
    }
}
