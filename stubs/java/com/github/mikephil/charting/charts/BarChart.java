// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this
// app's calls. It holds only the members the app calls and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar chart view; the app only finds it in its layout, so it holds nothing.
 */
public class BarChart extends View {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
