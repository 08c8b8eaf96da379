// Stand-in for com.github.mikephil.charting.formatter.PercentFormatter (MPAndroidChart 2.x):
// "75.0 %" for 75.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

public class PercentFormatter implements ValueFormatter {

    protected DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex) {
        return mFormat.format(value) + " %";
    }
}
