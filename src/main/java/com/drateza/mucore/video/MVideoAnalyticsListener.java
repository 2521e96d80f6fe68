package com.drateza.mucore.video;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;

/**
 * Each handler reads video.tag, so video must be assigned before the first callback arrives.
 */
class MVideoAnalyticsListener implements AnalyticsListener {
    MVideo video;

    @Override
    public void onPositionDiscontinuity(EventTime eventTime, int reason) {
        // Builds one newline-separated line per EventTime field. Only mediaPeriodId.adGroupIndex
        // is taken from mediaPeriodId.
        StringBuilder sb = new StringBuilder();
        sb.append("realtimeMs:");
        sb.append(eventTime.realtimeMs);
        sb.append("\ncurrentPlaybackPositionMs:");
        sb.append(eventTime.currentPlaybackPositionMs);
        sb.append("\neventPlaybackPositionMs:");
        sb.append(eventTime.eventPlaybackPositionMs);
        sb.append("\nmediaPeriodId:");
        sb.append(eventTime.mediaPeriodId.adGroupIndex);
        sb.append("\ntotalBufferedDurationMs:");
        sb.append(eventTime.totalBufferedDurationMs);
        sb.append("\nwindowIndex:");
        sb.append(eventTime.windowIndex);
        String tag = video.tag;
        String message = "tracer onPositionDiscontinuity (EventTime) " + "(EventTime):\n" + sb.toString() + ", reason=" + reason;
    }

    @Override
    public void onMetadata(EventTime eventTime, Metadata metadata) {
        String tag = video.tag;
    }

    @Override
    public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
        String tag = video.tag;
    }
}
