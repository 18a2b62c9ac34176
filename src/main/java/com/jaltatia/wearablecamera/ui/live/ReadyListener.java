package com.jaltatia.wearablecamera.ui.live;

/** Class used to detect completion of loading tasks. */
public interface ReadyListener {

    /** Called once both the status and the preview events have been received. */
    public void onReady();
}
