/*
 * Playback event callbacks that TPVideoView forwards, after its control panel for shared events;
 * onVideoSizeChanged receives the height before the width.
 */
package com.jaltatia.wearablecamera.videoview;

import android.graphics.Bitmap;

import com.jaltatia.media.PlayError;
import com.jaltatia.media.codec.PausablePlayback;

public interface VideoListener {

    void onStart();

    void onVideoSizeChanged(int height, int width);

    void onVideoFrame(Bitmap bitmap);

    void onPlayerStatus(PlayError error);

    void onMediaInfo(PausablePlayback player);

    void onPause();

    void onStop();

    void onFinish();
}
