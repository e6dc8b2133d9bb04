// Stand-in for MPAndroidChart 2.x's YAxis (that line is not served by Maven Central): the value
// range that the radar chart's centre and outer web stand for.
package com.github.mikephil.charting.components;

public class YAxis {

    private float min = 0f;
    private float max = 100f;

    public void setAxisMaxValue(float max) { this.max = max; }

    public void setAxisMinValue(float min) { this.min = min; }

    public float getAxisMaxValue() { return max; }

    public float getAxisMinValue() { return min; }
}
