/*
 * Connection-state subscriber that the online activity delegate registers on the device context.
 * It hands each channel state event straight to that delegate.
 */
package com.jaltatia.wearablecamera.ui;

import com.jaltatia.wearablecamera.core.ChannelStateEvent;

/**
 * Handle connection state changes
 */
public final class ActivityConnStateSubscriber {
    final OnlineActivityDelegate delegate;

    ActivityConnStateSubscriber(OnlineActivityDelegate dele) {
        delegate = dele;
    }

    public final void onEventMainThread(ChannelStateEvent event) {
        delegate.onDevConnStateChanged(event);
    }
}
