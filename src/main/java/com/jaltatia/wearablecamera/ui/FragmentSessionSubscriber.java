/*
 * Session-change subscriber for online fragments. It refreshes the delegate's readiness flag. On
 * an invalid new session, it notifies the fragment and shows the session-changed dialog.
 */
package com.jaltatia.wearablecamera.ui;

import com.jaltatia.wearablecamera.core.SessionChangedEvent;
import com.jaltatia.wearablecamera.utils.Logger;

/**
 * Handle session state update event.
 */
public final class FragmentSessionSubscriber {
    final OnlineFragmentDelegate delegate;

    FragmentSessionSubscriber(OnlineFragmentDelegate dele) {
        delegate = dele;
    }

    public final void onEventMainThread(SessionChangedEvent event) {
        String message = "onEventMainThread " + event.toString();
        Logger.flush();
        // Session readiness goes into the delegate's connected field, the same field its onResume
        // fills from isSessionReady.
        delegate.connected = delegate.fragment.deviceContext.isSessionReady();
        if (!event.newSession.isValid()) {
            // the new session is invalid
            delegate.fragment.onSessionInvalid();
            delegate.fragment.showSessionChangedDialog();
        }
    }
}
