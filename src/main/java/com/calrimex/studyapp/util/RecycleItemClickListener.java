/*
 * Combines a list click callback, play and pause hooks for a hosting fragment, and video renderer
 * events whose parameters use ExoPlayer's Format and DecoderCounters types. An implementer has to
 * supply every one of these methods.
 */
package com.calrimex.studyapp.util;

import android.view.Surface;
import android.view.View;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;

public interface RecycleItemClickListener {
    void onClick(View view, final int i);
    void onPlayFragment();
    void onPauseFragment();
    void onVideoEnabled(DecoderCounters counters);
    void onVideoDecoderInitialized(String decoderName,  long initializedTimestampMs,  long initializationDurationMs);
    void onVideoInputFormatChanged( Format format);
    void onDroppedFrames( int count,  long elapsedMs);
    void onVideoSizeChanged( int width,  int height,  int unappliedRotationDegrees,  float pixelWidthHeightRatio);
    void onRenderedFirstFrame( Surface surface);
    void onVideoDisabled( DecoderCounters counters);
}
