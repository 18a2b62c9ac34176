/*
 * Lifecycle phases of the wrapped MediaPlayer, plus predicates that group them for state checks.
 * isPlayable covers PREPARED, PAUSED and PLAYBACK_COMPLETED, isPrepared adds STARTED, and
 * isOperational excludes only IDLE and END.
 */
package com.jaltatia.media;

enum PlayerPhase {
    IDLE,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    PAUSED,
    STOPPED,
    PLAYBACK_COMPLETED,
    ERROR,
    END;

    final boolean isEnded() {
        return END == this;
    }

    final boolean isIdle() {
        return IDLE == this;
    }

    final boolean isInitializedOrStopped() {
        return INITIALIZED == this || STOPPED == this;
    }

    final boolean isPlayable() {
        return PREPARED == this || PAUSED == this || PLAYBACK_COMPLETED == this;
    }

    final boolean isStarted() {
        return STARTED == this;
    }

    final boolean isActive() {
        return STARTED == this || PAUSED == this || PLAYBACK_COMPLETED == this;
    }

    final boolean isPrepared() {
        return PREPARED == this || STARTED == this || PAUSED == this || PLAYBACK_COMPLETED == this;
    }

    final boolean isOperational() {
        return IDLE != this && END != this;
    }
}
