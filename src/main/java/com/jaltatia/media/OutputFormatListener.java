/*
 * Receives the decoder's new output format when the codec reports a change.
 */
package com.jaltatia.media;

import android.media.MediaFormat;

public interface OutputFormatListener {
    void onOutputFormatChanged(MediaFormat format);
}
