// Stand-in for MPAndroidChart 2.x's RadarData (that line is not served by Maven Central): the
// labels around the radar chart and its data sets.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarData {

    private final List<String> xVals;
    private final List<RadarDataSet> dataSets;

    public RadarData(List<String> xVals, List<RadarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() { return xVals; }

    public List<RadarDataSet> getDataSets() { return dataSets; }
}
