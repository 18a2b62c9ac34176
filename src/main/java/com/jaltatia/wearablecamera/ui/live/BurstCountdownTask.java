/*
 * Per-second timer task for the connecting record state. Each tick sends uiHandler a what 2
 * message holding a rising seconds value and the pendingType value. When pendingType reaches zero,
 * it cancels the timer and posts a ReloadEvent.
 */
package com.jaltatia.wearablecamera.ui.live;

import android.os.Message;

import java.util.TimerTask;

import de.greenrobot.event.EventBus;

final class BurstCountdownTask extends TimerTask {
    final LiveViewFragment fragment;

    final LiveState state;

    int currentSecond;

    BurstCountdownTask(LiveViewFragment liveViewFragment, LiveState liveState) {
        fragment = liveViewFragment;
        state = liveState;
        // Counting starts from the status duration, not from zero.
        currentSecond = state.status.duration;
    }

    @Override
    public final void run() {
        Message message = fragment.uiHandler.obtainMessage();
        message.what = 2;
        // Both counters are read before they change, so arg2 carries the value before this tick's
        // decrement, e.g. pendingType 3 sends 3 and leaves 2.
        int i = currentSecond;
        currentSecond = i + 1;
        message.arg1 = i;
        i = state.pendingType;
        state.pendingType = i - 1;
        message.arg2 = i;
        fragment.uiHandler.sendMessage(message);
        if (state.pendingType <= 0) {
            fragment.cancelTimer();
            EventBus.getDefault().post(new ReloadEvent());
        }
    }
}
