/*
 * Lifecycle delegate for fragments that have a current device context. onCreate builds the
 * busy-device and temperature managers. Each onResume either restarts at onboarding when the
 * context is deinited, or reports readiness, attaches the managers and registers the connection
 * and session subscribers. onPause unregisters and releases them again. Connection events update
 * sessionActive and show or dismiss the fragment's lost-connection dialog.
 */
package com.jaltatia.wearablecamera.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatia.wearablecamera.core.ChannelStateEvent;
import com.jaltatia.wearablecamera.core.ConnectionState;
import com.jaltatia.wearablecamera.core.TaskChangedEvent;
import com.jaltatia.wearablecamera.utils.Logger;

/**
 * Implementation of {@link FragmentDelegate} for {@link BaseFragment} when {@link
 * BaseFragment#getDeviceContext()} provides non {@code null} object.
 */
final class OnlineFragmentDelegate implements FragmentDelegate, DeviceBusyListener {


    final BaseFragment fragment;
    protected boolean sessionActive;
    protected boolean connected;
    Object connStateSubscriber;
    Object sessionSubscriber;
    private BusyDialogManager busyDialogManager;
    private TemperatureWarningManager temperatureManager;

    OnlineFragmentDelegate(BaseFragment f) {
        fragment = f;
        connStateSubscriber = new FragmentConnStateSubscriber(this);
        sessionSubscriber = new FragmentSessionSubscriber(this);
    }

    @Override
    public final void onResume() {
        if (fragment.deviceContext.isDeinited()) {
            // the device context is deinited
            fragment.onReadyChanged(false);
            fragment.restartToOnboarding();
        } else {
            // Here sessionActive holds isConnected and connected holds isSessionReady. Only their
            // conjunction is passed on, so the result is the same either way.
            sessionActive = fragment.deviceContext.isConnected();
            connected = fragment.deviceContext.isSessionReady();
            fragment.onReadyChanged(connected && sessionActive);
            // busyDialogEnabled decides whether busy-device dialogs appear for this fragment. The
            // temperature manager below is attached regardless.
            if (fragment.busyDialogEnabled) {
                busyDialogManager.attach(fragment.getActivity(), fragment.deviceContext, this);
            }
            temperatureManager.attach(fragment.getActivity(), fragment.deviceContext);
            fragment.deviceContext.subscribe(connStateSubscriber);
            fragment.deviceContext.registerStickyListener(sessionSubscriber);
        }
    }

    @Override
    public final void onCreate() {
        sessionActive = false;
        connected = false;
        busyDialogManager = new BusyDialogManager();
        temperatureManager = new TemperatureWarningManager();
        // Only the empty static hook runs here, and the fragment has no override point at this
        // step.
        BaseFragment.onDelegateStart();
    }


    /**
     * called when connection state changed notice
     */
    protected final void onDevConnStateChanged(ChannelStateEvent event) {
        String message = "onDevConnStateChanged:" + event.toString() + "#DevContext hashcode = " + (fragment.deviceContext == null ? "null" : fragment.deviceContext.hashCode());
        Logger.flush();
        // Any state other than CONNECTED clears sessionActive and shows the lost-connection
        // dialog. Reconnecting dismisses and drops that dialog.
        if (event.state != ConnectionState.CONNECTED) {
            sessionActive = false;
            fragment.onDeviceDisconnected();
            fragment.onSessionLost();
        } else {
            sessionActive = true;
            BaseFragment.onDelegateConnected();
            fragment.dismissBusyDialog();
        }
    }

    /**
     * Notify the fragment that the device status changed.
     */
    @Override
    public final void onDeviceStatusChanged(TaskChangedEvent event) {
        // Only the empty static hook runs, so the status event does not reach the fragment.
        BaseFragment.onDelegateStatus();
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return fragment.createView(inflater, container);
    }

    @Override
    public final void onActivityCreated() {
        BaseFragment.onDelegateResume();
    }

    @Override
    public final void onStart() {
        fragment.onStarted();
    }

    @Override
    public final void onPause() {
        // unregister the subscribers registered in onResume
        fragment.deviceContext.unsubscribe(connStateSubscriber);
        fragment.deviceContext.unregisterListener(sessionSubscriber);
        // Uses the same flag as onResume, so release pairs with the attach made there.
        if (fragment.busyDialogEnabled) {
            busyDialogManager.release();
        }
        temperatureManager.release();
        fragment.onSessionDetached();
    }

    @Override
    public final void onStop() {
        fragment.onStopped();
    }

    @Override
    public final void onDestroyView() {
        BaseFragment.onDelegateDestroyView();
    }

    @Override
    public final void onDestroy() {
        fragment.onDestroyed();
        // dismissBusyDialog does not use the device context, so clearing it first is harmless.
        fragment.deviceContext = null;
        fragment.dismissBusyDialog();
    }
}
