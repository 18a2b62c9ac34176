/*
 * Lifecycle delegate for activities that have a current device context. On resume, a deinited
 * context sends the activity to onboarding. Otherwise the delegate reports readiness and, while
 * the activity is active, attaches the busy-device and temperature managers and registers its
 * connection and session subscribers. Pause undoes this under the same active check. Connection
 * and session events come back through the two subscriber objects, which update the flags and
 * trigger the activity's dialogs. Destroy clears the activity's device context, so nothing may use
 * it afterwards.
 */
package com.jaltatia.wearablecamera.ui;

import android.os.Bundle;

import com.jaltatia.wearablecamera.core.ChannelStateEvent;
import com.jaltatia.wearablecamera.core.ConnectionState;
import com.jaltatia.wearablecamera.core.TaskChangedEvent;

/**
 * Implementation of {@link ActivityDelegate} when {@link com.jaltatia.wearablecamera.app
 * .WearableCameraApplication#getCurrentAccount()} provides non-<code>null</code> object.
 */
final class OnlineActivityDelegate implements ActivityDelegate, DeviceBusyListener {

    final BaseActivity activity;
    /**
     * Written both at resume and by subscriber events. The activity receives the combined value
     * through onReadyChanged only at resume.
     */
    protected boolean sessionActive;
    protected boolean connected;
    /**
     * The same two subscriber instances are registered in onResume and unregistered in onPause.
     */
    Object sessionSubscriber;
    Object connStateSubscriber;
    private BusyDialogManager busyDialogManager;
    private TemperatureWarningManager temperatureManager;

    OnlineActivityDelegate(BaseActivity activity) {
        this.activity = activity;
        connStateSubscriber = new ActivityConnStateSubscriber(this);
        sessionSubscriber = new ActivitySessionSubscriber(this);
    }

    /**
     * called when connection state changed notice
     */
    protected final void onDevConnStateChanged(ChannelStateEvent event) {
        // Any state other than CONNECTED counts as lost. The activity hook runs first, then the
        // lost-connection dialog is shown unless dialogs are blocked.
        if (event.state == ConnectionState.CONNECTED) {
            connected = true;
        } else {
            connected = false;
            activity.onDeviceDisconnected();
            activity.showAlertDialogIfAllowed();
        }
    }

    /**
     * Forward the device status change to the activity.
     */
    @Override
    public final void onDeviceStatusChanged(TaskChangedEvent event) {
        activity.onDeviceStatusChanged(event);
    }

    @Override
    public final void onPreCreate(Bundle savedInstanceState) {
        BaseActivity.onPreCreate();
    }

    @Override
    public final void onStart() {
        activity.onStarted();
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        sessionActive = false;
        connected = false;
        // The managers are built once, after super.onCreate, and reused across every resume/pause
        // cycle through attach and release.
        busyDialogManager = new BusyDialogManager();
        temperatureManager = new TemperatureWarningManager();
        activity.onAfterDelegateCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        activity.onDestroyed();
        activity.dismissBusyDialog();
        // Cleared only after the hooks above, which may still use the context.
        activity.deviceContext = null;
    }

    @Override
    public final void onPause() {
        // the subscribers are only registered in onResume while the activity is active
        if (activity.isActive()) {
            activity.deviceContext.unsubscribe(connStateSubscriber);
            activity.deviceContext.unregisterListener(sessionSubscriber);
            busyDialogManager.release();
            temperatureManager.release();
        }
        activity.onPaused();
    }

    @Override
    public final void onResume() {
        if (activity.deviceContext.isDeinited()) {
            // Reports not-ready before restarting at onboarding. In this branch no manager or
            // subscriber is attached.
            activity.onReadyChanged(false);
            // the device context is deinited
            activity.restartToOnboarding();
        } else {
            sessionActive = activity.deviceContext.isSessionReady();
            connected = activity.deviceContext.isConnected();
            // Ready only when both flags hold. For example, a ready session without a connection
            // gives false.
            activity.onReadyChanged(sessionActive && connected);
            if (activity.isActive()) {
                busyDialogManager.attach(activity, activity.deviceContext, this);
                temperatureManager.attach(activity, activity.deviceContext);
                activity.deviceContext.subscribe(connStateSubscriber);
                activity.deviceContext.registerStickyListener(sessionSubscriber);
            }
        }
    }

    @Override
    public final void onStop() {
        activity.onStopped();
    }

    @Override
    public final void setBusyDialogEnabled(boolean enabled) {
        // The manager is null before onPostCreate, so a call that early is ignored.
        if (busyDialogManager != null) {
            busyDialogManager.setEnabled(enabled);
        }
    }
}
