/*
 * Fades HintDetailFragment's placeholder from opaque to transparent over 220 ms when the player
 * reports that the first video frame has rendered, so the still image hides the video surface
 * until playback is visible.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.animation.ObjectAnimator;
import android.media.MediaPlayer;

import com.jaltatia.wearablecamera.utils.Logger;

final class VideoInfoListener implements MediaPlayer.OnInfoListener {
    final VideoPreparedListener preparedListener;

    VideoInfoListener(VideoPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        String message = "onInfo what=" + what + "#extra=" + extra;
        Logger.flush();
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            Logger.flush();
            ObjectAnimator anim = ObjectAnimator.ofFloat(preparedListener.fragment.placeholder, "alpha", 1f, 0f).setDuration(220);
            anim.start();
            // True marks the rendering-start event as handled; other codes return false.
            return true;
        }
        return false;
    }
}
