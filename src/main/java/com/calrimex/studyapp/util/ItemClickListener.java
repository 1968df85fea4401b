/*
 * Callback reporting a clicked view together with its list position.
 */
package com.calrimex.studyapp.util;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position);
}
