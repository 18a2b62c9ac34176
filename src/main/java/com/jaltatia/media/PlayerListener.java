/*
 * Callbacks added through create or addListener for completion, video size changes, captured
 * frames, readiness and errors.
 */
package com.jaltatia.media;

import android.graphics.Bitmap;

import com.jaltatia.media.codec.PausablePlayback;

public interface PlayerListener {
    void onCompletion();
    void onVideoSizeChanged(int width, int height);
    void onFrameCaptured(Bitmap bitmap);
    void onPlayerReady(PausablePlayback player);
    void onError(PlayError error);
}
