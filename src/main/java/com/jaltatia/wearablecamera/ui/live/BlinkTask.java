/*
 * Timer task that, on each tick, sends a message with what 3 to the fragment's uiHandler, which
 * pulses the red indicator text once.
 */
package com.jaltatia.wearablecamera.ui.live;

import android.os.Message;

import java.util.TimerTask;

final class BlinkTask extends TimerTask {
    final LiveViewFragment fragment;

    BlinkTask(LiveViewFragment liveViewFragment) {
        fragment = liveViewFragment;
    }

    @Override
    public final void run() {
        Message obtainMessage = fragment.uiHandler.obtainMessage();
        obtainMessage.what = 3;
        fragment.uiHandler.sendMessage(obtainMessage);
    }
}
