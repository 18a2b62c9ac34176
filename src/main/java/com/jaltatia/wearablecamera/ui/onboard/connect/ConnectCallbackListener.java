/*
 * Timeout callback for WifiSetupFragment's loading dialog. When the dialog times out, it asks the
 * fragment's presenter to refresh the view; it skips the call once onDestroy has set the presenter
 * to null.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import com.jaltatia.wearablecamera.ui.view.TimeoutListener;

final class ConnectCallbackListener implements TimeoutListener {

    final WifiSetupFragment fragment;

    ConnectCallbackListener(WifiSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTimeout() {
        if (fragment.presenter != null) {
            fragment.presenter.refreshView();
        }
    }
}
