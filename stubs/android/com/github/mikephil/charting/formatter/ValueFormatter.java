// Stand-in for com.github.mikephil.charting.formatter.ValueFormatter (MPAndroidChart 2.x), reduced
// to the value and its entry.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

public interface ValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex);
}
