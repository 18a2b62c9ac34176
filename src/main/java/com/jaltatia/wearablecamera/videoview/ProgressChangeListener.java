/*
 * Handles the playback seek bar, whose range is 0 to 1000. Dragging shows a popup with the target
 * time above the thumb. Touching the bar suspends auto-hide and progress ticks. Releasing seeks,
 * or stops and finishes when the target reaches the end, and then shows the panel again.
 */
package com.jaltatia.wearablecamera.videoview;

import android.os.Handler;
import android.widget.SeekBar;

import com.jaltatia.wearablecamera.ui.view.MediaTimePopupWindow;

final class ProgressChangeListener implements SeekBar.OnSeekBarChangeListener
{
	long position;
    int progress;
	final VideoControlPanel panel;

    ProgressChangeListener(VideoControlPanel videoControlPanel)
    {
        panel = videoControlPanel;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Maps per-mille progress to milliseconds using the duration cached by updateProgress. For
        // example, 120000 ms at progress 250 gives 30000.
        position = panel.duration * progress / 1000L;
        //拖拽进度时
        if (fromUser)
        {
            if (panel.previewPopup == null)
                panel.previewPopup = new MediaTimePopupWindow(panel.context);

            // Holds the thumb's x offset in pixels, not a progress value, and uses it to place the
            // popup.
            this.progress = panel.getThumbX(progress);
            panel.previewPopup.showAbove(panel.controllerLayout, this.progress);
            panel.previewPopup.update(this.progress, panel.previewPopup.calculateYOffset(panel.controllerLayout), -1, -1);
            String string = panel.formatTime((int) position);
            panel.previewPopup.setTime(string);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
        Handler localHandler = panel.messageHandler;
        // Dropping messages 1 and 2 keeps the panel from hiding mid-drag and stops the tick loop
        // from moving the thumb under the finger.
        localHandler.removeMessages(1);
        Handler mainThreadHandler2 = panel.messageHandler;
        mainThreadHandler2.removeMessages(2);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
        if (panel.previewPopup != null)
            panel.previewPopup.dismiss();
        int j = seekBar.getProgress();

        position = panel.mediaControl.getDuration() * j / 1000L;
        long l1 = panel.mediaControl.getDuration();
        // Here the duration is read fresh from the player. A target at or beyond it ends playback
        // instead of seeking.
        if (position >= l1)
        {
            panel.mediaControl.stop();
            panel.onFinish();
        }
        else
        {
            panel.mediaControl.seekTo(position);
        }
        panel.show();
    }
}
