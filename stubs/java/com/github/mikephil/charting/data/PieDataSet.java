// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this
// app's calls. It holds only the members the app calls and draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * The slices of a pie chart with their label and styling. The entry list is kept, not copied.
 */
public class PieDataSet {

    private final List<PieEntry> values;
    private final String label;
    private float valueTextSize;
    private List<Integer> colors;
    private int valueTextColor;
    private ValueFormatter valueFormatter;
    private boolean usingSliceColorAsValueLineColor;

    /**
     * A null list stays null here, so getValues can return null, while the library's DataSet
     * replaces it with an empty list.
     */
    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public List<PieEntry> getValues() {
        return values;
    }

    public int getEntryCount() {
        return values == null ? 0 : values.size();
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public void setUsingSliceColorAsValueLineColor(boolean enabled) {
        this.usingSliceColorAsValueLineColor = enabled;
    }
}
