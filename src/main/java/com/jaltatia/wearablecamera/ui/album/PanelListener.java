/*
 * Notified by setInfoVisible when the info panel opens or closes over a visible video.
 */
package com.jaltatia.wearablecamera.ui.album;

public interface PanelListener {
    void onInfoShown();

    void onInfoHidden();
}
