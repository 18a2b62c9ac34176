/*
 * Reacts to camera command results for the owning live screen, acting only on events whose
 * requestId equals the model's captureMode. Command 46 restarts the preview. Commands 71 and 72
 * turn nonzero error codes into either a space-error prompt or a generic camera-control toast. On
 * a command 71 error, the state keeps its value, its second argument is reset to 0, and
 * handleModeChange then refreshes the screen.
 */
package com.jaltatia.wearablecamera.ui.live;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.CommandEvent;
import com.jaltatia.wearablecamera.utils.Logger;

public final class LiveCameraEventSubscriber {
    final MainLiveMode owner;

    LiveCameraEventSubscriber(MainLiveMode owner) {
        this.owner = owner;
    }

    public final void onEventMainThread(CommandEvent event) {
        // Events for any other capture mode are ignored, and so are command codes other than 46,
        // 71 and 72.
        if (event.requestId == owner.model.captureMode) {
            switch (event.command) {
                case 46:
                    // Skipped while the screen is paused or while the current state does not allow
                    // a mode switch.
                    if (!owner.paused && owner.model.currentState.modeSwitchable) {
                        owner.restartPreview();
                    }
                    break;
                case 71:
                    if (event.errorCode == 16) {
                        // the payload carries the detailed error code
                        if (Integer.parseInt(event.data.toString()) == -12) {
                            owner.showSpaceError();
                        } else {
                            owner.model.view.showToast(owner.model.coreApi.getFormattedString(owner.model.context, R.string.err_control_camera));
                        }
                        owner.model.currentState.setState(owner.model.currentState.state, 0);
                        owner.handleModeChange(owner.model.currentState, true);
                        break;
                    }
                    // Any other nonzero code resets the state the same way but shows the toast
                    // after the refresh; code 0 changes nothing.
                    if (event.errorCode != 0) {
                        owner.model.currentState.setState(owner.model.currentState.state, 0);
                        owner.handleModeChange(owner.model.currentState, true);
                        owner.model.view.showToast(owner.model.coreApi.getFormattedString(owner.model.context, R.string.err_control_camera));
                    }
                    break;
                case 72:
                    if (event.errorCode != 0) {
                        // For command 72, code 16 only flushes the log: no toast and no state
                        // change.
                        if (event.errorCode == 16) {
                            Logger.flush();
                            break;
                        }
                        owner.model.view.showToast(owner.model.coreApi.getFormattedString(owner.model.context, R.string.err_control_camera));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
