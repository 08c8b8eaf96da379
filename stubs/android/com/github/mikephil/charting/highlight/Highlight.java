// Stand-in for com.github.mikephil.charting.highlight.Highlight (MPAndroidChart 2.x): a
// highlighted x-index.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private int xIndex;

    /**
     * dataSetIndex is ignored, while the library's Highlight keeps it.
     */
    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
    }

    public int getXIndex() {
        return xIndex;
    }
}
