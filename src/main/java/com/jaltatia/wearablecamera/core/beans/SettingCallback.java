/*
 * Receives a setting change's outcome: Setting passes the event's errorCode, which is 0 on
 * success.
 */
package com.jaltatia.wearablecamera.core.beans;

public interface SettingCallback {

    public void onResult(final int result);
}
