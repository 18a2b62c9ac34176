/*
 * Receives StateEvents once registered through DownloadManager.registerStateListener.
 */
package com.jaltatia.wearablecamera.core.download;

public abstract class StateListener {
    public abstract void onEventMainThread(StateEvent event);
}
