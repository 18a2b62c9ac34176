/*
 * Carries no data; ModeChangeSubscriber reacts to its arrival by requesting a stop.
 */
package com.jaltatia.wearablecamera.ui.live;

public final class ModeChangedEvent {
    public ModeChangedEvent() {
    }
}
