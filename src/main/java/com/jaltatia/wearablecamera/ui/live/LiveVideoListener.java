/*
 * Relays playback callbacks from the video view into the owning live screen. Size changes resize
 * the video view and the preview, and decoded frames become the blur image while the state is
 * waiting. Media info ends the waiting state and refreshes the mode, while errors and playback
 * finish re-register the state listener. Start, pause and stop only flush the log.
 */
package com.jaltatia.wearablecamera.ui.live;

import android.graphics.Bitmap;

import com.jaltatia.media.PlayError;
import com.jaltatia.media.codec.PausablePlayback;
import com.jaltatia.wearablecamera.utils.Logger;
import com.jaltatia.wearablecamera.videoview.VideoListener;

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

        // The video view gets the size as (height, width), while adjustPreviewSize gets (width,
        // height).
        owner.model.view.getVideoView().setVideoSize(height, width);
        owner.model.view.adjustPreviewSize(width, height);
    }

    @Override
    public final void onVideoFrame(Bitmap video) {
        Logger.flush();

        // Frames that arrive while not waiting, or while a mode switch isn't allowed, are dropped.
        if (owner.model.currentState.modeSwitchable && owner.model.currentState.isWaiting()) {
            owner.model.view.setBlurBitmap(video);
        }
    }

    @Override
    public final void onMediaInfo(PausablePlayback pausablePlayback) {
        Logger.flush();

        // Media info that arrives while waiting keeps the state value but resets its second
        // argument to 0; the mode is refreshed either way.
        if (owner.model.currentState.isWaiting()) {
            owner.model.currentState.setState(owner.model.currentState.state, 0);
        }

        owner.handleModeChange(owner.model.currentState, false);
    }

    @Override
    public final void onPlayerStatus(PlayError error) {
        Logger.error(LiveViewFragment.TAG, "onError error=" + error.toString());

        // Errors wait for the next task event to restart the preview only while a context exists;
        // onFinish always does.
        if (owner.model.context != null) {
            owner.registerStateListener();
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

        owner.registerStateListener();
    }
}
