// Stand-in for com.github.mikephil.charting.data.PieDataSet (MPAndroidChart 2.x): the slice values
// with their colours.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private List<Entry> yVals;
    private String label;
    /**
     * Empty at first, where the real data set holds one default colour; getColor then divides by
     * zero.
     */
    private List<Integer> colors = new ArrayList<Integer>();
    private float selectionShift = 18f;

    public PieDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<Entry>() : yVals;
        this.label = label;
    }

    public void setSelectionShift(float shift) {
        this.selectionShift = shift;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public int getEntryCount() {
        return yVals.size();
    }

    /** The colour of slice index, repeating the list as the real data set does. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public String getLabel() {
        return label;
    }
}
