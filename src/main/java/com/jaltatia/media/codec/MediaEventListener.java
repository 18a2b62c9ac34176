/*
 * Callback contract for media format changes and per-track output timestamp reports.
 */
package com.jaltatia.media.codec;

import android.media.MediaFormat;

public interface MediaEventListener {

    void onFormatChanged(MediaFormat mediaFormat);

    void onOutputTimestamp(int trackIndex, long duration);

}
