// Stand-in for MPAndroidChart 2.x's XAxis (that line is not served by Maven Central): the size of
// the radar chart's labels, in dp.
package com.github.mikephil.charting.components;

public class XAxis {

    private float textSize = 10f;

    public void setTextSize(float size) { textSize = size; }

    public float getTextSize() { return textSize; }
}
