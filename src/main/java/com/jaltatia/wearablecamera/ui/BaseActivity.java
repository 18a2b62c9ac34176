package com.jaltatia.wearablecamera.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.TaskChangedEvent;
import com.jaltatia.wearablecamera.ui.onboard.OnboardActivity;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.Logger;

/**
 * Base class for activity which should only access online camera.
 * <p/>
 * Activity which implements this class should override these methods:
 * {@link #onPreCreate()}<br/>
 * {@link #onAfterDelegateCreate(Bundle savedInstanceState)}<br/>
 * {@link #onReadyChanged(boolean ready)}<br/>
 * {@link #onStarted()}<br/>
 * {@link #onPaused()}<br/>
 * {@link #onStopped()}<br/>
 * {@link #onDestroyed()}<br/>
 * {@link #onDeviceDisconnected()} <br/>
 * {@link #onDeviceStatusChanged(TaskChangedEvent event)}
 */
public abstract class BaseActivity extends Activity {

    /**
     * Package-private so the activity session subscriber logs under this tag too.
     */
    static final String LOG_TAG = BaseActivity.class.getSimpleName();
    protected TPAlertDialog busyDialog;
    protected DeviceContext deviceContext;
    /**
     * Set again in onCreate. The online delegate attaches and detaches its managers and
     * subscribers only while this is true, so resume and pause stay paired.
     */
    public boolean active = true;
    private boolean dialogEnabled = true;
    private ActivityDelegate lifecycleDelegate;

    /**
     * Static no-op that the online delegate calls before super.onCreate. Being static, a subclass
     * can hide it but not override it.
     */
    protected static void onPreCreate() {
    }

    /**
     * Builds the one dialog shared by the lost-connection and session-changed messages. It cannot
     * be cancelled, and both its button and the back key restart to onboarding, so that restart is
     * the only way out.
     */
    private void ensureBusyDialog() {
        if (busyDialog == null) {
            busyDialog = new TPAlertDialog(this, 0, 0);
            busyDialog.setCancelable(false);
            busyDialog.setCanceledOnTouchOutside(false);
            busyDialog.getFirstButton().setText(R.string.ok);
            busyDialog.setFirstButtonListener(new ActivityRestartClickListener(this));
            busyDialog.setOnKeyListener(new ActivityBackKeyListener(this));
        }
    }

    /**
     * Reuses a dialog that is already showing and only swaps its text, so repeated loss events
     * never stack dialogs.
     */
    private void showLostConnectDialog() {
        ensureBusyDialog();
        busyDialog.setMessageRes(R.string.lost_connect);
        if (!busyDialog.isShowing()) {
            busyDialog.show();
        }
    }

    /**
     * Called after the activity delegate created, as alternative for onCreate.
     */
    protected void onAfterDelegateCreate(Bundle savedInstanceState) {
    }

    /**
     * Notify that current session state is changed.
     */
    protected void onReadyChanged(boolean alive) {

    }

    /**
     * Notify that the status of the remote device is changed.
     */
    protected void onDeviceStatusChanged(TaskChangedEvent event) {

    }

    /**
     * Ignores setDialogEnabled. The offline delegate calls this on every resume.
     */
    protected final void onConnectionLost() {
        showLostConnectDialog();
    }

    /**
     * Show {@link TPAlertDialog} only if it isn't blocked.
     */
    protected final void showAlertDialogIfAllowed() {
        // Only this path honours the block flag.
        if (!isDialogBlocked()) {
            showLostConnectDialog();
        } else {
            Logger.info(LOG_TAG, "Alert dialog was blocked");
        }
    }

    /**
     * Called when the new session is invalid.
     */
    public void onSessionInvalid() {
    }

    /**
     * Determine whether dialog is blocked.
     */
    public final boolean isDialogBlocked() {
        return !dialogEnabled;
    }

    /**
     * Temporary enable/disable the dialog. It will take effects on {@link #showAlertDialogIfAllowed()}.
     */
    public final void setDialogEnabled(boolean flag) {
        dialogEnabled = flag;
    }

    /**
     * Determine whether current activity is active.
     *
     * @return the flag
     */
    public final boolean isActive() {
        return active;
    }

    public final DeviceContext getDeviceContext() {
        return deviceContext;
    }

    public final void registerEventBus() {
        // Only sets the orientation from the current rotation; nothing is registered here.
        CommonUtils.setOrientationFromRotation(this);
    }

    public final void unregisterEventBus() {
        CommonUtils.setPortrait(this);
    }

    /**
     * Dismisses the dialog before leaving so it does not outlive its window.
     * makeRestartActivityTask clears the task and makes OnboardActivity its root.
     */
    protected final void restartToOnboarding() {
        dismissBusyDialog();
        Intent intent = Intent.makeRestartActivityTask(new ComponentName(getApplicationContext(), OnboardActivity.class));
        startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_right_enter, R.anim.activity_slide_right_exit);
    }

    protected final void dismissBusyDialog() {
        if (busyDialog != null && busyDialog.isShowing()) {
            busyDialog.dismiss();
        }
        // Dropping the reference makes the next ensureBusyDialog build a fresh dialog.
        busyDialog = null;
    }

    /**
     * Called when the host is started, similar to onStart.
     */
    protected void onStarted() {

    }

    /**
     * Called when the host is paused, similar to onPause.
     */
    protected void onPaused() {

    }

    /**
     * Called when the host is stopped, similar to onStop.
     */
    protected void onStopped() {

    }

    /**
     * Called when the device is disconnected.
     */
    protected void onDeviceDisconnected() {

    }

    /**
     * Called when the host is destroyed. The device context is going to be cleared.
     */
    protected void onDestroyed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        deviceContext = WearableCameraApplication.getInstance().getCurrentAccount();
        dialogEnabled = true;
        active = true;
        // No current account: the offline delegate sends the user straight to onboarding.
        if (deviceContext == null) {
            Logger.flush();
            lifecycleDelegate = new OfflineActivityDelegate(this);
        } else {
            lifecycleDelegate = new OnlineActivityDelegate(this);
        }
        // Runs before the framework restores state. The offline delegate clears the bundle here.
        lifecycleDelegate.onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Subclasses get onAfterDelegateCreate from here, after super.onCreate has run.
        lifecycleDelegate.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Each callback calls super first, then the delegate, so subclass hooks see updated
        // framework state.
        super.onDestroy();
        lifecycleDelegate.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleDelegate.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleDelegate.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleDelegate.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleDelegate.onStop();
    }

    public final void showSessionChangedDialog() {
        ensureBusyDialog();
        // Needs a non-null deviceContext. It is only reached from the online session subscriber.
        busyDialog.setMessage(deviceContext.getFormattedString(this, R.string.session_changed));
        if (!busyDialog.isShowing()) {
            busyDialog.show();
        }
    }

    public final void setDelegateBusyDialogEnabled(boolean enabled) {
        // Has no effect while offline or before the online delegate has built its manager.
        lifecycleDelegate.setBusyDialogEnabled(enabled);
    }


}
