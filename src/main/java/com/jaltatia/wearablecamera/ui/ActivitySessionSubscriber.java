/*
 * Session-change subscriber for online activities. It refreshes the delegate's session flag from
 * the device context. When the new session is invalid, it tells the activity and shows the
 * session-changed dialog unless dialogs are blocked.
 */
package com.jaltatia.wearablecamera.ui;

import com.jaltatia.wearablecamera.core.SessionChangedEvent;
import com.jaltatia.wearablecamera.utils.Logger;

public final class ActivitySessionSubscriber {

    final OnlineActivityDelegate delegate;

    ActivitySessionSubscriber(OnlineActivityDelegate dele) {
        delegate = dele;
    }

    public final void onEventMainThread(SessionChangedEvent event) {
        String message = "onEventMainThread " + event.toString();
        Logger.flush();
        // Readiness is read from the device context, not from the event itself.
        delegate.sessionActive = delegate.activity.deviceContext.isSessionReady();
        if (!event.newSession.isValid()) {
            delegate.activity.onSessionInvalid();
            if (!delegate.activity.isDialogBlocked()) {
                delegate.activity.showSessionChangedDialog();
            } else {
                Logger.warn(BaseActivity.LOG_TAG, "session invalid dialog is blocked");
            }
        }
    }

}
