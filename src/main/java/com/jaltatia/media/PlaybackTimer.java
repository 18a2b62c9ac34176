/*
 * Produces playback ticks with a java.util.Timer. play schedules a PlaybackTimerTask at a fixed
 * rate of 1000/frameRate ms, and each run calls TimerTick, which reports to the single
 * PlaybackListener set through addListeners. pause and play toggle a volatile flag that the timer
 * thread reads. prepare must run before the first play so that frameRate is not zero in the
 * division.
 */
package com.jaltatia.media;

import android.os.Handler;
import android.os.SystemClock;

import com.jaltatia.media.codec.PlaybackListener;
import com.jaltatia.media.codec.SurfaceRenderer;

import java.util.Timer;
import java.util.TimerTask;

final class PlaybackTimer implements SurfaceRenderer {

    private TimerTask timerTask;
    private final Timer timer;
    /**
     * Volatile because the timer's background thread reads it while the caller's thread writes it.
     */
    volatile boolean paused;
    /**
     * In non-realtime mode, ticks report elapsedRealtime minus this value; for example, play at
     * 5000 ms stores 5000, so a tick at 5400 reports 400.
     */
    long pauseOffset;
    boolean realtime;
    PlaybackListener source;
    private int frameRate;
    final Runnable tickRunnable;
    final MediaPlayerController player;

    public PlaybackTimer(MediaPlayerController player) {
        this.player = player;
        this.timer = new Timer("player timer");
        this.tickRunnable = new TimerTick(this);
    }

    @Override
    public final void setHandler(Handler handler) {
    }

    @Override
    public final void setLooping(boolean isLive) {
        this.realtime = isLive;
    }

    @Override
    public final void addListeners(PlaybackListener... listener) {
        // Only the first listener is kept, and calling with no arguments throws
        // ArrayIndexOutOfBoundsException.
        this.source = listener[0];
    }

    @Override
    public final void prepare() {
        // With 30 fps, integer division gives a tick period of 1000/30 = 33 ms.
        this.frameRate = 30;
    }

    @Override
    public final void close() {
        // Once a Timer is cancelled it cannot schedule again, so a play after close throws
        // IllegalStateException.
        this.timer.cancel();
    }

    @Override
    public final void pause() {
        this.paused = true;
        if (this.realtime) {
            this.pauseOffset = SystemClock.elapsedRealtime();
        } else {
            this.pauseOffset = 0L;
        }

    }

    @Override
    public final void play() {
        this.pauseOffset = SystemClock.elapsedRealtime() - this.pauseOffset;
        if (this.paused) {
            this.paused = false;
        } else if (this.timerTask == null) {
            this.timerTask = new PlaybackTimerTask(this);
            // An initial delay of 0 makes the first tick run immediately.
            this.timer.scheduleAtFixedRate(this.timerTask, 0L, (long)(1000 / this.frameRate));
        }

    }

    @Override
    public final void stop() {
        if (this.timerTask != null) {
            // The task is cancelled and the field cleared so the next play schedules a new task;
            // purge then removes cancelled tasks from the timer queue.
            this.timerTask.cancel();
            this.timerTask = null;
        }

        this.timer.purge();
        this.paused = false;
        this.pauseOffset = 0L;
    }
}
