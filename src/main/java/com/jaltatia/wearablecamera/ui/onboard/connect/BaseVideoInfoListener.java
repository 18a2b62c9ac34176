/*
 * Fades out the hint fragment's placeholder view once the looping hint video starts drawing
 * frames, so the still image covers the video surface until then.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.animation.ObjectAnimator;
import android.media.MediaPlayer;

import com.jaltatia.wearablecamera.utils.Logger;

final class BaseVideoInfoListener implements MediaPlayer.OnInfoListener  {
    final BaseVideoPreparedListener fragment;

    BaseVideoInfoListener(BaseVideoPreparedListener fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        String message = "onInfo what=" + what + "#extra=" + extra;
        Logger.flush();
        // Returning true marks the rendering-start event as handled; every other info code returns
        // false.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(fragment.fragment.placeholder, "alpha", 1f, 0f).setDuration(220);
            anim.start();
            return true;
        }
        return false;
    }
}
