// Stand-in for MPAndroidChart 2.x's RadarDataSet (that line is not served by Maven Central): the
// entries of one line of the radar chart and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class RadarDataSet {

    private final List<Entry> entries;
    private final String label;
    private int color = Color.BLACK;
    private boolean drawFilled;

    public RadarDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) { this.color = color; }

    public void setDrawFilled(boolean filled) { drawFilled = filled; }

    /** Values are never written beside the points here. */
    public void setDrawValues(boolean enabled) { }

    public List<Entry> getEntries() { return entries; }

    public String getLabel() { return label; }

    public int getColor() { return color; }

    public boolean isDrawFilled() { return drawFilled; }
}
