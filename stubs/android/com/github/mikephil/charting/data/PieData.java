// Stand-in for com.github.mikephil.charting.data.PieData (MPAndroidChart 2.x): x labels, one data
// set and the value text settings.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class PieData {

    private List<String> xVals;
    private PieDataSet dataSet;
    private ValueFormatter valueFormatter;
    private float valueTextSize;
    private int valueTextColor;
    private Typeface valueTypeface;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /** The sum of all slice values. */
    public float getYValueSum() {
        float sum = 0;
        for (Entry e : dataSet.getYVals()) {
            sum += Math.abs(e.getVal());
        }
        return sum;
    }

    /**
     * These settings are only stored here, while the real PieData passes each value text setting
     * on to every data set it holds.
     */
    public void setValueFormatter(ValueFormatter f) {
        this.valueFormatter = f;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTypeface(Typeface tf) {
        this.valueTypeface = tf;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }
}
