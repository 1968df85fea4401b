// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this
// app's calls. It holds only the members the app calls and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;

/**
 * A pie chart view that keeps its data, legend and center text but renders nothing.
 */
public class PieChart extends View {

    private final Legend legend = new Legend();
    private PieData data;
    private CharSequence centerText;
    private int centerTextColor;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the data, unlike MPAndroidChart, whose setData also computes the chart's values
     * and offsets for drawing.
     */
    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    /**
     * Always the same Legend object for this chart.
     */
    public Legend getLegend() {
        return legend;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterTextColor(int color) {
        this.centerTextColor = color;
    }
}
