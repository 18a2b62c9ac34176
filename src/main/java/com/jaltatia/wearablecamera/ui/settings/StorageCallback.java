/*
 * Lets StorageFragment tell its host activity that the SD card reported an error.
 */
package com.jaltatia.wearablecamera.ui.settings;

public interface StorageCallback {
    public void onSdCardError();
}
