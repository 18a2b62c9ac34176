/*
 * Timer task that paces a burst capture. On each tick it asks uiHandler to play the burst sound
 * and show the shot number. It then counts the shot in the shared LiveState. Once the shot count
 * or the time limit is reached, it cancels the fragment's timer and posts a ModeChangedEvent.
 */
package com.jaltatia.wearablecamera.ui.live;

import android.os.Message;

import java.util.TimerTask;

import de.greenrobot.event.EventBus;

final class BurstCaptureTask extends TimerTask {
    final LiveViewFragment fragment;

    final LiveState state;

    /**
     * Shot number sent in arg1; the first tick shows 1, and the value goes up after each send.
     */
    int shotIndex = 1;

    int elapsedMillis = 0;

    BurstCaptureTask(LiveViewFragment liveViewFragment, LiveState liveState) {
        fragment = liveViewFragment;
        state = liveState;
    }

    // 每隔一段时间，播放一次声音
    @Override
    public final void run() {
        Message message = fragment.uiHandler.obtainMessage();
        message.what = 0;
        message.arg1 = shotIndex++;
        fragment.uiHandler.sendMessage(message);

        state.switchCount++;
        // Adds lastStateType, the period the fragment schedules this task with, to the elapsed
        // total compared against connectCount.
        elapsedMillis += state.lastStateType;
        // 无时长限制，按张数结束
        if (state.connectCount == 0) {
            if (state.switchCount >= state.errorCode) {
                fragment.cancelTimer();
                EventBus.getDefault().post(new ModeChangedEvent());
            }
        }
        else { // 按张数或时长结束
            // A negative connectCount enters neither branch, so only a cancelTimer call from
            // elsewhere ends the burst.
            if (state.connectCount > 0) {
                if ((state.switchCount >= state.errorCode)
                        || (elapsedMillis >= state.connectCount)) {
                    fragment.cancelTimer();
                    EventBus.getDefault().post(new ModeChangedEvent());
                }
            }
        }
    }
}
