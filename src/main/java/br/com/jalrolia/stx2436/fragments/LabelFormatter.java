/*
 * Formats chart values held in tenths as units: zero shows without a decimal and others with one,
 * for example 35 as "3.5".
 */
package br.com.jalrolia.stx2436.fragments;

import java.text.DecimalFormat;

class LabelFormatter
  implements com.github.mikephil.charting.h.j
{
  private DecimalFormat formatter;
  EqualizerFragment fragment;
  
  LabelFormatter(EqualizerFragment fragment) {
    this.fragment = fragment;
  }
  
  public String a(float value)
  {
    String str;
    if (value == 0.0D)
    {
      this.formatter = new DecimalFormat("##");
      str = this.formatter.format(value);
    }
    else 
    {
      this.formatter = new DecimalFormat("##.0");
      str = this.formatter.format(value / 10.0F);
    }
    return str;
  }
}
