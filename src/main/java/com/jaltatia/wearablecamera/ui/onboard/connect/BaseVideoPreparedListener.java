/*
 * Starts the base Wi-Fi hint video looping once the player is prepared, and attaches the
 * placeholder fade only when the fragment's animationSupported flag is set.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.media.MediaPlayer;

final class BaseVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final BaseWifiHintFragment fragment;

    BaseVideoPreparedListener(BaseWifiHintFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (fragment.animationSupported)
            mp.setOnInfoListener(new BaseVideoInfoListener(this));
        mp.setLooping(true);
        fragment.videoView.start();
    }
}
