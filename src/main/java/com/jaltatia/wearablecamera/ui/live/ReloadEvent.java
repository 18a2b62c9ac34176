/*
 * Carries no data; RefreshSubscriber reacts by showing the space error and stopping.
 */
package com.jaltatia.wearablecamera.ui.live;

public final class ReloadEvent {
    public ReloadEvent() {
    }
}
