/*
 * Logs each output format the decoder reports and stores it in the pipeline's format field, which
 * addTrack reads and then clears.
 */
package com.jaltatia.media;

import android.media.MediaFormat;

final class FormatChangeListener implements OutputFormatListener {

    final MediaPipeline owner;

    FormatChangeListener(MediaPipeline owner) {
        this.owner = owner;
    }

    @Override public final void onOutputFormatChanged(MediaFormat format) {
        MediaPlayerController.logInfo(format.toString());
        owner.format = format;
    }
}
