/*
 * Single-method timeout callback; LoadingDialog stores one through setTimeoutListener.
 */
package com.jaltatia.wearablecamera.ui.view;

public interface TimeoutListener {
    void onTimeout();
}
