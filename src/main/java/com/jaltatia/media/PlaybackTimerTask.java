/*
 * Fixed-rate timer task that runs the owner's tick runnable unless the owner is paused, so pausing
 * skips ticks without cancelling the schedule.
 */
package com.jaltatia.media;

import java.util.TimerTask;

final class PlaybackTimerTask extends TimerTask {

    final PlaybackTimer owner;

    PlaybackTimerTask(PlaybackTimer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (!this.owner.paused) {
            this.owner.tickRunnable.run();
        }

    }
}
