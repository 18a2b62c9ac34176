/*
 * Reacts to IntObjectHolder events carrying a ServiceMessage: when the message's task id matches
 * the presenter's pendingAction, the code is 5 and the message flag is set, it switches the
 * settings button to the red-dot selector and, while the activity is in normal mode, shows the
 * firmware dialog. Every other combination leaves the screen unchanged.
 */
package com.jaltatia.wearablecamera.ui.live;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.update.IntObjectHolder;
import com.jaltatia.wearablecamera.update.ServiceMessage;

public final class SettingRedDotSubscriber {
    final MainLiveMode presenter;

    SettingRedDotSubscriber(MainLiveMode liveMode) {
        this.presenter = liveMode;
    }


    public final void onEventMainThread(final IntObjectHolder event) {
        // The event data must be a ServiceMessage; any other payload throws ClassCastException
        // here.
        final ServiceMessage message = (ServiceMessage) event.data;
        if (message.taskId == presenter.pendingAction) {
            switch (event.code) {

                case 5:
                    if (!message.flag) {
                        break;
                    }

                    presenter.model.view.getSettingsButton().setImageResource(
                        R.drawable.selector_liveview_camera_setting_reddot);

                    // The model's context must be a MainActivity. Clearing normalMode right after
                    // makes showFirmwareDialog run once per normal-mode launch.
                    if (((MainActivity) presenter.model.context).normalMode) {
                        presenter.showFirmwareDialog();
                        ((MainActivity) presenter.model.context).normalMode = false;
                    }
                    break;
            }
        }
    }
}
