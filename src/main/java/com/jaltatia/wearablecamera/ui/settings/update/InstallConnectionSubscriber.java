/*
 * Stores each TaskPair event's second value as the controller's batteryState, which
 * UpdateInstallController.onClick reads for its battery check.
 */
package com.jaltatia.wearablecamera.ui.settings.update;

import com.jaltatia.wearablecamera.core.TaskPair;

public final class InstallConnectionSubscriber {

    private final UpdateInstallController controller;

    InstallConnectionSubscriber(UpdateInstallController controller) {
        this.controller = controller;
    }

    public final void onEventMainThread(TaskPair event) {
        controller.batteryState = event.second;
    }
}
