package com.jaltatia.wearablecamera.ui.view;

/**
 * A listener that need be registered to the {@code LongPressButton}
 */
public interface LongPressCallback {

    /**
     * At particular points of the event, it will tick to do some operations.
     */
    void onLongPressTick();

    /**
     * Signals the start of a long press; onLongPressEnd signals its end.
     */
    void onLongPressStart();

    void onLongPressEnd();
}
