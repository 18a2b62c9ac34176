/*
 * Tick action run by PlaybackTimerTask. In realtime mode it calls the listener's onComplete;
 * otherwise it calls onTick with elapsedRealtime minus pauseOffset. The listener must already be
 * set through addListeners.
 */
package com.jaltatia.media;

import android.os.SystemClock;

final class TimerTick implements Runnable {

    final PlaybackTimer owner;

    TimerTick(PlaybackTimer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.realtime) {
            this.owner.source.onComplete();
        } else {
            this.owner.source.onTick(SystemClock.elapsedRealtime() - this.owner.pauseOffset);
        }

    }
}
