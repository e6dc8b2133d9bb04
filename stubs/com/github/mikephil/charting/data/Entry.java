// Stand-in for MPAndroidChart 2.x's Entry (that line is not served by Maven Central): a value and
// the index of the label it belongs to.
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() { return val; }

    public int getXIndex() { return xIndex; }
}
