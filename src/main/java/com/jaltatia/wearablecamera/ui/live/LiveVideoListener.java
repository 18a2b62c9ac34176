package com.jaltatia.wearablecamera.ui.live;

import android.graphics.Bitmap;

import com.jaltatia.media.PlayError;
import com.jaltatia.media.codec.PausablePlayback;
import com.jaltatia.wearablecamera.utils.Logger;
import com.jaltatia.wearablecamera.videoview.VideoListener;

/**
 * Playback callbacks for the live view. Each one reads the owner's presenter state at call time.
 */
final class LiveVideoListener implements VideoListener {
    final MainLiveMode owner;

    LiveVideoListener(MainLiveMode owner) {
        this.owner = owner;
    }

    @Override
    public final void onStart() {
        Logger.flush();
    }

    @Override
    public final void onVideoSizeChanged(int width, int height) {
        Logger.flush();

        // The video view gets the size as (height, width), while updateVideoSize gets (width,
        // height).
        owner.presenter.device.getVideoView().setVideoSize(height, width);
        owner.presenter.device.updateVideoSize(width, height);
    }

    @Override
    public final void onVideoFrame(Bitmap video) {
        Logger.flush();

        // Frames become previews only while waiting and switchable; otherwise they are dropped.
        if (owner.presenter.state.modeSwitchable && owner.presenter.state.isWaiting()) {
            owner.presenter.device.showPreview(video);
        }
    }

    @Override
    public final void onMediaInfo(PausablePlayback pausablePlayback) {
        Logger.flush();

        // The waiting state is cleared first, so handleModeChange sees the updated state.
        if (owner.presenter.state.isWaiting()) {
            owner.presenter.state.setState(owner.presenter.state.state, 0);
        }

        owner.handleModeChange(owner.presenter.state, false);
    }

    @Override
    public final void onPlayerStatus(PlayError error) {
        Logger.error(LiveFragment.TAG, "onError error=" + error.toString());

        // Errors release only while a context exists; onFinish releases unconditionally.
        if (owner.presenter.context != null) {
            owner.releaseForStopTask();
        }
    }


    @Override
    public final void onPause() {
        Logger.flush();
    }

    @Override
    public final void onStop() {
        Logger.flush();
    }

    @Override
    public final void onFinish() {
        Logger.flush();

        owner.releaseForStopTask();
    }
}
