package com.jaltatia.wearablecamera.ui.album;

/**
 * The argument is an index into burstList, with placeholders excluded.
 */
public interface BurstSelectionCallback {
    /*
        This callback will be invoked when the burst image thumbnail's check status has been changed.
     */
    public void onSelectionChanged(int paramInt);
}
