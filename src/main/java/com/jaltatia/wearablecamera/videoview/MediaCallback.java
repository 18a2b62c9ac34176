/*
 * Adapts player events to TPVideoView. Each PlayerListener callback is passed unchanged to the
 * view's matching protected method, which then notifies the control panel and the VideoListener.
 * Readiness maps to onMediaInfo, errors to onPlayerStatus and completion to onPlaybackComplete.
 */
package com.jaltatia.wearablecamera.videoview;

import android.graphics.Bitmap;

import com.jaltatia.media.PlayError;
import com.jaltatia.media.PlayerListener;
import com.jaltatia.media.codec.PausablePlayback;

final class MediaCallback implements PlayerListener {
    final TPVideoView videoView;

    MediaCallback(TPVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onCompletion() {
        videoView.onPlaybackComplete();
    }

    @Override
    public final void onVideoSizeChanged(int height, int width) {
        videoView.onVideoSizeChanged(height, width);
    }

    @Override
    public final void onFrameCaptured(Bitmap bitmap) {
        videoView.onVideoFrame(bitmap);
    }

    @Override
    public final void onPlayerReady(PausablePlayback player) {
        videoView.onMediaInfo(player);
    }

    @Override
    public final void onError(PlayError error) {
        videoView.onPlayerStatus(error);
    }
}
