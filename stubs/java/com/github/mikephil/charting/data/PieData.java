// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this
// app's calls. It holds only the members the app calls and draws nothing.
package com.github.mikephil.charting.data;

/**
 * The data of a pie chart: one data set and whether its values are drawn.
 */
public class PieData {

    private final PieDataSet dataSet;
    private boolean drawValues;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /**
     * Only kept here, while the library's ChartData passes the setting on to each of its data
     * sets.
     */
    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }
}
