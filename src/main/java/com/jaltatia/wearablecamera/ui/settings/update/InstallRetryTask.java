/*
 * Runs ten seconds after a successful install reply: it closes the preparing dialog, then calls
 * showInstallWaiting.
 */
package com.jaltatia.wearablecamera.ui.settings.update;

final class InstallRetryTask implements Runnable {

    private final UpdateInstallController controller;

    InstallRetryTask(UpdateInstallController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.dismissPreparingDialog();
        controller.showInstallWaiting();
    }
}
