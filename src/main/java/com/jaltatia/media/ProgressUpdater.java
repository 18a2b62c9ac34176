/*
 * Surface callback for the MediaPlayer wrapper. On surface creation it stores the holder. When
 * display is in use, it starts playback from INITIALIZED or STOPPED, or attaches the surface to a
 * player already STARTED or PAUSED.
 */
package com.jaltatia.media;

import android.view.SurfaceHolder;

final class ProgressUpdater implements SurfaceHolder.Callback {

    final MediaPlayerWrapper engine;

    private ProgressUpdater(MediaPlayerWrapper engine) {
        this.engine = engine;
    }

    /**
     * The byte parameter only selects this constructor, which delegates to the private one.
     */
    ProgressUpdater(MediaPlayerWrapper engine, byte marker) {
        this(engine);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder hodler) {
        this.engine.surfaceHolder = hodler;
        if (this.engine.useDisplay) {
            if (this.engine.phase.isInitializedOrStopped()) {
                this.engine.startPlayback();
            } else if (PlayerPhase.PAUSED == this.engine.phase || PlayerPhase.STARTED == this.engine.phase) {
                MediaPlayerController.logInfo("setDisplay on surface create");
                this.engine.player.setDisplay(hodler);
            }
        }

    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }
}
