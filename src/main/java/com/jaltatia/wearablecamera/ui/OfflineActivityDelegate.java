/*
 * Lifecycle delegate for activities created with no current device context. It clears any saved
 * state before the activity is created, then restarts the task at onboarding, and on resume shows
 * the lost-connection dialog. Start, pause, stop and busy-dialog toggling do nothing, and destroy
 * dismisses the activity's dialog.
 */
package com.jaltatia.wearablecamera.ui;

import android.os.Bundle;

import com.jaltatia.wearablecamera.utils.Logger;

/**
 * Implementation of {@link ActivityDelegate} when {@link
 * com.jaltatia.wearablecamera.app.WearableCameraApplication#getCurrentAccount()} returns {@code null}.
 */
final class OfflineActivityDelegate implements ActivityDelegate {

    final BaseActivity activity;

    OfflineActivityDelegate(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPreCreate(Bundle savedInstanceState) {
        Logger.flush();
        // The bundle is null on a fresh launch.
        if (savedInstanceState != null) {
            // This runs before super.onCreate, so clearing the bundle leaves nothing for the
            // framework to restore.
            savedInstanceState.clear();
        }
    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        activity.restartToOnboarding();
    }

    @Override
    public final void onDestroy() {
        activity.dismissBusyDialog();
    }

    @Override
    public final void onPause() {

    }

    @Override
    public final void onResume() {
        activity.onConnectionLost();
    }

    @Override
    public final void onStop() {

    }

    @Override
    public final void setBusyDialogEnabled(boolean enabled) {

    }
}
