// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this
// app's calls. It holds only the members the app calls and draws nothing.
package com.github.mikephil.charting.components;

/**
 * A chart legend; it only keeps the word-wrap setting.
 */
public class Legend {

    private boolean wordWrapEnabled;

    public void setWordWrapEnabled(boolean enabled) {
        this.wordWrapEnabled = enabled;
    }
}
