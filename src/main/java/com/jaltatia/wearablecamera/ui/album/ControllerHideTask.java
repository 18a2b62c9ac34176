/*
 * Runnable posted by AlbumPlayerListener.onStart that hides the video fragment's controls;
 * onMediaInfo removes it from the handler if it has not yet run.
 */
package com.jaltatia.wearablecamera.ui.album;

final class ControllerHideTask
        implements Runnable {
    final AlbumPlayerListener owner;

    ControllerHideTask(AlbumPlayerListener paramAlbumPlayerListener) {
        this.owner = paramAlbumPlayerListener;
    }

    @Override
    public final void run() {
        AlbumVideoFragment.hideControls( this.owner.owner);
    }
}
