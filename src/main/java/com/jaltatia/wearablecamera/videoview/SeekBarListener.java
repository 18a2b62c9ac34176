/*
 * Drag callbacks; VerticalSeekBar calls them on touch-down and on release.
 */
package com.jaltatia.wearablecamera.videoview;

public interface SeekBarListener {

    void onTrackingStart();

    void onTrackingStop();
}
