/*
 * Tracks a MediaDecoder's surface. Create and change events mark it valid and copy that into the
 * decoder's surfaceReady; destruction marks it invalid and unregisters from the decoder's holder.
 * Destruction latches, so any later events are ignored.
 */
package com.jaltatia.media;

import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {
    final MediaDecoder owner;
    public boolean surfaceValid;
    /**
     * Set once on destruction and never cleared.
     */
    private boolean destroyed;

    private SurfaceCallback(MediaDecoder holder) {
        owner = holder;
    }

    SurfaceCallback(MediaDecoder holder, byte unused) {
        this(holder);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        if (!destroyed) {
            surfaceValid = true;
            owner.surfaceReady = surfaceValid;
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (!destroyed) {
            surfaceValid = true;
            owner.surfaceReady = surfaceValid;
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        destroyed = true;
        surfaceValid = false;
        owner.surfaceReady = surfaceValid;
        owner.surfaceHolder.removeCallback(this);
    }
}
