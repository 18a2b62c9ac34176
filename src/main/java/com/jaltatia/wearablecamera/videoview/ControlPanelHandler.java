/*
 * Runs the control panel's timed work on the main looper. Message 1 hides the panel, and 4 hides
 * the volume bar. Message 2 refreshes progress and reschedules itself while the panel reports
 * playing. Message 5 shows the full duration with a full bar. The panel is held weakly, so
 * messages that arrive after it is collected are dropped.
 */
package com.jaltatia.wearablecamera.videoview;

import android.os.Handler;
import android.os.Message;

import com.jaltatia.wearablecamera.utils.CommonUtils;

import java.lang.ref.WeakReference;

final class ControlPanelHandler extends Handler
{
	private final WeakReference panelRef;
    private long lastPosition;

    ControlPanelHandler(VideoControlPanel controlPannel)
    {
        panelRef = new WeakReference(controlPannel);
    }

    @Override
    public final void handleMessage(Message msg)
    {
        VideoControlPanel panel = (VideoControlPanel) panelRef.get();
        // Every case below needs both the panel and its player control, so the message is ignored
        // if either is missing.
        if (panel == null || panel.mediaControl == null)
            return;
        switch (msg.what)
        {
            case 1:
                panel.hide();
                break;
            case 2:
                lastPosition = panel.updateProgress();
                boolean isPlaying = false;
                if (VideoControlPanel.autoComplete)
                {
                    // With autoComplete set, less than one second left counts as the end. For
                    // example, duration 60500 and position 59800 leave 700, so playback stops and
                    // the end time is shown.
                    isPlaying = panel.mediaControl.getDuration() - lastPosition < 1000L;
                }
                //自动完成时，剩余不足1秒则停止播放并显示结尾
                if (isPlaying)
                {
                    panel.mediaControl.stop();
                    String duration = CommonUtils.formatDuration(panel.duration);
                    panel.currentTimeText.setText(duration);
                    int maxValue = panel.progressSeekBar.getMax();
                    panel.progressSeekBar.setProgress(maxValue);
                }

                //每隔1秒循环更新播放进度
                if (panel.isPlaying())
                {
                    Message tempMsg = obtainMessage(2);
                    // Aligns the next tick to the next whole second of playback. At position 3250
                    // the delay is 750 ms, so the tick lands at 4000.
                    long delayMillis = 1000L - lastPosition % 1000L;
                    sendMessageDelayed(tempMsg, delayMillis);
                }

                break;
            case 3:
                break;
            case 4:
                panel.hideVolume();
                break;
            case 5:
            {
                String duration1 = CommonUtils.formatDuration(panel.duration);
                panel.currentTimeText.setText(duration1);
                int maxValue1 = panel.progressSeekBar.getMax();
                panel.progressSeekBar.setProgress(maxValue1);
                break;
            }
            default:
                break;
        }
    }
}
