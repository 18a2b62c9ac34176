/*
 * Writes bufferSize bytes of the listener's chunk to the track, then removes this task from the
 * handler's queue.
 */
package com.jaltatia.media;

final class WriteTask implements Runnable {

    final AudioOutput owner;

    WriteTask(AudioOutput owner) {
        this.owner = owner;
    }

    @Override public final void run() {
        owner.track.write(owner.playbackListener.chunk, 0, owner.bufferSize);
        owner.positionHandler.removeCallbacks(this);
    }
}
