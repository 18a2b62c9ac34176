/*
 * Base fragment that picks an online or offline lifecycle delegate in onCreate, depending on
 * whether the application has a current device context, and forwards the framework lifecycle to
 * it. Start, stop, resume and pause pass through guard flags. Hiding and showing the fragment can
 * then drive the same delegate calls without repeating any of them. The fragment owns one lazily
 * built alert dialog, reused for the lost-connection and session-changed messages; its OK button
 * and back key both restart the task at onboarding.
 */
package com.jaltatia.wearablecamera.ui;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.ui.onboard.OnboardActivity;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

/**
 * Base class for fragment which has access to the online camera.
 * <p/>
 * Fragment which implements this class should override these methods:<br/>
 * {@link #createView(LayoutInflater inflater, ViewGroup container)}<br/>
 * {@link #onReadyChanged(boolean ready)}<br/>
 * {@link #onStarted()}<br/>
 * {@link #onSessionDetached()}<br/>
 * {@link #onStopped()}<br/>
 * {@link #onDestroyed()}
 * <p/>
 * Note: {@link WearableCameraApplication#getCurrentAccount()} could be {@code null}.
 */
public abstract class BaseFragment extends Fragment {
    static final String LOG_TAG = BaseFragment.class.getSimpleName();
    protected TPAlertDialog busyDialog;
    public DeviceContext deviceContext;
    protected FragmentDelegate lifecycleDelegate;
    /**
     * Together with resumed, this flag makes the delegate see each transition once. A call only
     * reaches the delegate when the flag is in the opposite state. For example, onStop after
     * onHiddenChanged(true) does not call the delegate's onStop a second time.
     */
    protected boolean started = false;
    protected boolean resumed = false;
    /**
     * Read by the online delegate. When false, onResume skips attaching the busy-device dialog
     * manager and onPause skips releasing it.
     */
    public boolean busyDialogEnabled = true;


    /**
     * These static hooks have empty bodies. The online delegate calls them on create, on
     * activity-created, on a status change, on connect and on view destruction.
     */
    protected static void onDelegateStart() {
    }

    protected static void onDelegateResume() {
    }

    protected static void onDelegateStatus() {
    }

    protected static void onDelegateConnected() {
    }

    protected static void onDelegateDestroyView() {
    }

    private void startDelegate() {
        if (!started) {
            lifecycleDelegate.onStart();
            started = true;
        }
    }

    private void stopDelegate() {
        if (started) {
            lifecycleDelegate.onStop();
            started = false;
        }
    }

    private void resumeDelegate() {
        if (!resumed) {
            lifecycleDelegate.onResume();
            resumed = true;
        }
    }

    private void pauseDelegate() {
        if (resumed) {
            lifecycleDelegate.onPause();
            resumed = false;
        }
    }

    /**
     * Built on first use and kept until dismissBusyDialog nulls it. It cannot be cancelled or
     * dismissed by an outside touch, so the user leaves only through OK or back, and both restart
     * at onboarding.
     */
    private void ensureBusyDialog() {
        if (busyDialog == null) {
            busyDialog = new TPAlertDialog(getActivity(), 0, 0);
            busyDialog.setCancelable(false);
            busyDialog.setCanceledOnTouchOutside(false);
            busyDialog.getFirstButton().setText(R.string.ok);
            busyDialog.setFirstButtonListener(new FragmentRestartClickListener(this));
            busyDialog.setOnKeyListener(new FragmentBackKeyListener(this));
        }
    }

    private void showLostConnectDialog() {
        ensureBusyDialog();
        // The message is set even when the dialog is already showing. An open session-changed
        // message is replaced by the lost-connection text without opening a second dialog.
        busyDialog.setMessageRes(R.string.lost_connect);
        if (!busyDialog.isShowing()) {
            busyDialog.show();
        }
    }

    /**
     * Create the view for this fragment. It is called when {@link #onCreateView(LayoutInflater,
     * ViewGroup, Bundle)} is called.
     */
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // The online delegate returns this result from onCreateView unchanged, so subclasses must
        // override it to show any view.
        return null;
    }

    /**
     * Notify the fragment that the current device context's session state is changed.
     */
    protected void onReadyChanged(boolean alive) {

    }

    protected final void onConnectionLost() {
        showLostConnectDialog();
    }

    /**
     * The online delegate calls this when the channel leaves CONNECTED. It shows the same
     * lost-connection dialog as onConnectionLost.
     */
    protected final void onSessionLost() {
        showLostConnectDialog();
    }

    protected final void dismissBusyDialog() {
        if (busyDialog != null && busyDialog.isShowing()) {
            busyDialog.dismiss();
        }
        // Nulling the field lets the next show build a fresh dialog on the current activity.
        busyDialog = null;
    }

    public final DeviceContext getDeviceContext() {
        return deviceContext;
    }




    protected final void restartToOnboarding() {
        dismissBusyDialog();
        Activity a = getActivity();
        // Requires an attached activity. makeRestartActivityTask clears the task so that
        // onboarding becomes its root.
        Intent intent = Intent.makeRestartActivityTask(new ComponentName(a.getApplicationContext(),
                OnboardActivity.class));
        startActivity(intent);
        a.overridePendingTransition(R.anim.activity_slide_right_enter, R.anim.activity_slide_right_exit);
    }

    /**
     * Called when the delegate is paused.
     */
    protected void onSessionDetached() {

    }

    /**
     * Called when the fragment is destroyed.
     */
    protected void onDestroyed() {

    }

    /**
     * Called when the delegate is started.
     */
    public void onStarted() {

    }

    /**
     * Notification for device disconnected
     */
    protected void onDeviceDisconnected() {

    }

    /**
     * Called when the delegate is stopped.
     */
    public void onStopped() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lifecycleDelegate.onActivityCreated();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is read on every create, and null selects the offline delegate. The flags
        // are reset so a recreated instance starts and resumes its delegate again.
        deviceContext = WearableCameraApplication.getInstance().getCurrentAccount();
        resumed = false;
        started = false;
        if (deviceContext == null) {
            lifecycleDelegate = new OfflineFragmentDelegate(this);
        } else {
            // Device context is not null, construct online delegate
            lifecycleDelegate = new OnlineFragmentDelegate(this);
        }
        lifecycleDelegate.onCreate();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return lifecycleDelegate.createView(inflater, container);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycleDelegate.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lifecycleDelegate.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses and then stops; showing starts and then resumes. This mirrors the normal
        // lifecycle order, so the online delegate's unsubscribe in onPause comes before onStop and
        // its subscribe in onResume comes after onStart.
        if (hidden) {
            pauseDelegate();
            stopDelegate();
        } else {
            startDelegate();
            resumeDelegate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseDelegate();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeDelegate();
    }

    @Override
    public void onStart() {
        super.onStart();
        startDelegate();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopDelegate();
    }

    /**
     * Called when the new session is invalid.
     */
    public void onSessionInvalid() {
    }

    public final void showSessionChangedDialog() {
        ensureBusyDialog();
        // Assumes deviceContext is set. It is set while the online delegate's session subscriber,
        // which calls this method, is registered.
        busyDialog.setMessage(deviceContext.getFormattedString(getActivity(), R.string.session_changed));
        if (!busyDialog.isShowing()) {
            busyDialog.show();
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator = FragmentAnimator.createAnimator(this, transit, enter, nextAnim);
        // A null result means FragmentAnimator has no custom animation for this transition, and
        // the framework default is used instead.
        if (animator == null) {
            animator = super.onCreateAnimator(transit, enter, nextAnim);
        }
        return animator;
    }

}
