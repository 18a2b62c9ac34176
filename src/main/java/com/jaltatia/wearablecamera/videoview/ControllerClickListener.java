/*
 * On click, calls the panel's playNext, then shows the panel and restarts its five-second
 * auto-hide timer.
 */
package com.jaltatia.wearablecamera.videoview;

import android.view.View;

final class ControllerClickListener implements View.OnClickListener
{
	final VideoControlPanel panel;

    ControllerClickListener(VideoControlPanel videoControlPanel)
    {
        panel = videoControlPanel;
    }

    @Override
    public final void onClick(View v)
    {
        panel.playNext();
        panel.showAndAutoHide();
    }
}
