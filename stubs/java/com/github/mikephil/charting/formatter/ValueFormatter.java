// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this
// app's calls. It holds only the members the app calls and draws nothing.
package com.github.mikephil.charting.formatter;

/**
 * Turns a chart value into its label. Subclasses may override getFormattedValue and call super.
 */
public class ValueFormatter {

    /**
     * Returns the value as text, for example 12.5f gives "12.5".
     */
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
