/*
 * Toggles playback on click. A playing player is paused only when the panel's views and control
 * are present; otherwise startPlayback runs under the same checks. Either way the panel is shown
 * and its hide timer restarts.
 */
package com.jaltatia.wearablecamera.videoview;

import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener
{
	final VideoControlPanel panel;

    PlayPauseClickListener(VideoControlPanel videoControlPanel)
    {
        panel = videoControlPanel;
    }

    @Override
    public final void onClick(View v)
    {
        if (panel.mediaControl.isPlaying())
        {
            if (panel.inflatedView != null && panel.pauseButton != null && panel.mediaControl != null)
            {
                panel.mediaControl.pause();
            }
        }
        else
        {
            panel.startPlayback();
        }
        panel.show();
    }
}
