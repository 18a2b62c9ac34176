/*
 * Attached to the volume seek bar. Starting a drag cancels the pending auto-hide (message 1), and
 * releasing shows the panel again, which restarts the five-second hide timer.
 */
package com.jaltatia.wearablecamera.videoview;

import android.os.Handler;

final class PanelTouchHandler implements SeekBarListener
{
	final VideoControlPanel panel;

    PanelTouchHandler(VideoControlPanel videoControlPanel)
    {
        panel = videoControlPanel;
    }

    @Override
    public final void onTrackingStart()
    {
        Handler msgHandle = panel.messageHandler;
        msgHandle.removeMessages(1);
    }

    @Override
    public final void onTrackingStop()
    {
        panel.show();
    }
}
