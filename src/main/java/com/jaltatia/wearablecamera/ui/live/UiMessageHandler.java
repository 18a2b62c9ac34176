/*
 * Handles the messages the live-view timer tasks send, switching on message.what. Code 2 writes
 * two formatted times into the info text and pulses the red text. Code 0 plays the burst sound and
 * shows the shot number in the burst text. Code 3 only pulses the red text, and code 1 or any
 * other value does nothing.
 */
package com.jaltatia.wearablecamera.ui.live;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;

final class UiMessageHandler extends Handler {
    final LiveViewFragment fragment;

    UiMessageHandler(LiveViewFragment liveViewFragment) {
        fragment = liveViewFragment;
    }

    @Override
    public final void handleMessage(Message message) {
        // Sent by BurstCountdownTask; arg1 and arg2 are read as seconds, e.g. 65 and 120 show
        // 00:01:05/00:02:00.
        if (message.what == 2) {
            fragment.infoText.setText(LiveViewFragment.formatTime(message.arg1) + "/"
                    + LiveViewFragment.formatTime(message.arg2));

            // One pulse: alpha 0.2 to 1.0 over 500 ms, then back to 0.2 over 500 ms, filling the
            // one-second tick.
            AnimatorSet burstAnimator = new AnimatorSet();
            ObjectAnimator burstAnimator1 = ObjectAnimator.ofFloat(fragment.redText, "alpha",
                    new float[] { 0.2F, 1.0F });
            burstAnimator1.setDuration(500);
            ObjectAnimator redAnimator = ObjectAnimator.ofFloat(fragment.redText, "alpha",
                    new float[] { 1.0F, 0.2F });
            redAnimator.setDuration(500);
            burstAnimator.play(burstAnimator1).before(redAnimator);
            burstAnimator.start();
        }
        else if (message.what != 1) {
            // Sent by BurstCaptureTask; arg1 is the shot number.
            if (message.what == 0) {
                fragment.playSound("burst");
                fragment.burstText.setText(Integer.toString(message.arg1));
            }
            else if (message.what == 3) {
                AnimatorSet burstAnimation = new AnimatorSet();
                ObjectAnimator burstAnimator1 = ObjectAnimator.ofFloat(fragment.redText, "alpha",
                        new float[] { 0.2F, 1.0F });
                burstAnimator1.setDuration(500);
                ObjectAnimator redAnimator = ObjectAnimator.ofFloat(fragment.redText, "alpha",
                        new float[] { 1.0F, 0.2F });
                redAnimator.setDuration(500);
                burstAnimation.play(burstAnimator1).before(redAnimator);
                burstAnimation.start();
            }
        }
    }
}
