/*
 * Drives the live view after loading. start() registers the event-bus receivers and the
 * device-monitor subscribers, then asks the device manager to start a task; prepare() undoes those
 * registrations, saves the current mode to the extras and pauses the preview. Shutter clicks, long
 * presses, mode-list confirmations and flings become requestCapture or requestStop calls. Those
 * calls change model.currentState and pass it to handleModeChange, the central refresh: for each
 * mode it updates the checked item, the locks, the sounds and the video aspect, then optionally
 * pushes the mode to the camera and switches the preview, and finally applies the UI and
 * orientation locks. The helper subscriber and listener objects each receive this instance.
 */
package com.jaltatia.wearablecamera.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.beans.SettingCallback;
import com.jaltatia.wearablecamera.core.beans.TaskInfo;
import com.jaltatia.wearablecamera.ui.album.AlbumActivity;
import com.jaltatia.wearablecamera.ui.settings.CameraSettingActivity;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;
import com.jaltatia.wearablecamera.ui.view.TPModeLayout;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.LogUtils;
import com.jaltatia.wearablecamera.videoview.VideoListener;

import de.greenrobot.event.EventBus;

/**
 * Presenter and model for the live view which powers the visual updates and event handling logic.
 * Supports commands to the camera as well as commands to the UI through {@link LiveView}.
 *
 */
public class MainLiveMode extends LivePresenter {

    /** Value passed to the device manager when the mode starts. */
    int pendingAction;

    /** Set while the mode is paused; mode messages are then shown empty. */
    boolean paused = false;
    /**
     * Set to true by start() and cleared by clearActive().
     */
    boolean active = false;

    /** Flag used to track whether to start or stop the recording timer on touch. */
    private boolean timingRunning = true;

    /**
     * Set when a capture is requested; cleared once the camera reports it is capturing.
     */
    boolean awaitingModeSwitch = false;

    /** Handler registered with the core while the mode is active. */
    private final Object cameraSubscriber = new LiveCameraEventSubscriber(this);

    /** Handler registered with the device monitor. */
    private final Object liveStateSubscriber = new LiveSettingsSubscriber(this);

    /** Handler registered with the device monitor. */
    private final Object storageSubscriber = new LiveTaskSubscriber(this);

    /** Handler registered with the device monitor. */
    private final Object playbackSubscriber = new StreamInfoSubscriber(this);

    /** Receiver to refresh the album thumbnail from the UI data changed event. */
    private final Object shutterEventHandler = new RefreshSubscriber(this);

    /** Receiver registered on the event bus while the mode is active. */
    private final Object deviceEventHandler = new ModeChangeSubscriber(this);

    /** Receiver to refresh the red dot from the UI data changed event. */
    private final Object dataEventHandler = new SettingRedDotSubscriber(this);

    /** Callback passed along with mode and delay setting changes. */
    private final SettingCallback modeCallback = new EmptyCameraCallback(this);

    /** Dialog prompting to install new firmware. */
    TPAlertDialog firmwareDialog;

    /** Subscriber registered with the device monitor while the preview runs. */
    final Object cameraCallbackHandler = new ConnectionSubscriber(this);

    /** Listener set on the preview layout when the preview is restarted. */
    final VideoListener videoListener = new LiveVideoListener(this);

    /**
     * Construct state with a reference to initialize from.
     *
     * @param model reference to grab initial state from
     */
    public MainLiveMode(LiveSession model) {
        super(model);
    }

    /**
     * Launch the camera settings activity and close this one.
     *
     * @param type setting to select
     */
    private void openCameraSettings(int type) {
        // model.context must be a MainActivity, otherwise the cast throws ClassCastException.
        MainActivity parentActivity = (MainActivity) model.context;
        Intent intent = new Intent(parentActivity, CameraSettingActivity.class);
        Bundle bundle = new Bundle();
        // Tells the settings screen what to select: openFirmwareSettings passes 2 and the settings
        // button passes -1.
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        parentActivity.startActivity(intent);
        // The live activity is finished right after the launch, and the slide-left transition is
        // applied to the switch.
        parentActivity.finish();
        parentActivity.overridePendingTransition(R.anim.activity_slide_left_enter,
                R.anim.activity_slide_left_exit);
    }

    /**
     * Update UI when changing modes.
     *
     * @param state new state
     */
    private void showModeMessage(final LiveState state) {
        // A switchable state shows only a translucent background with no hint. Every other field
        // checked below is read from model.currentState, not from the parameter.
        if (state.modeSwitchable) {
            model.view.setLucencyBackground();
            model.view.clearHint();
            return;
        }

        // Priority order: backup, then upgrading, then PC connection, then a per-mode capture
        // message, and "preview not supported" when the camera is stopped.
        String showMessage = null;
        if (model.currentState.isBackup()) {
            showMessage = model.context.getString(R.string.liveview_dialog_backup);
        } else if (model.currentState.isUpdating()) {
            showMessage = model.context.getString(R.string.liveview_dialog_upgrading);
        } else if (model.currentState.isConnectingPc()) {
            showMessage = model.coreApi.getFormattedString(model.context, R.string.liveview_dialog_pc_conn);
        } else {
            if (!model.currentState.isStopped()) {
                if ("single".equals(model.currentState.state)) {
                    showMessage = model.context.getString(R.string.liveview_dialog_single_capturing);
                } else if ("record".equals(model.currentState.state)) {
                    showMessage = model.context.getString(R.string.liveview_dialog_recording);
                } else if ("burst".equals(model.currentState.state)) {
                    // While a burst is preparing the saving message is shown instead of the burst
                    // message.
                    if (model.currentState.isPreparing()) {
                        showMessage = model.context.getString(R.string.liveview_dialog_saving);
                    } else {
                        showMessage = model.context.getString(R.string.liveview_dialog_burst_capturing);
                    }
                } else if ("elapsed".equals(model.currentState.state)) {
                    showMessage = model.context.getString(R.string.liveview_dialog_elapsing);
                }
            } else {
                showMessage = model.context.getString(R.string.liveview_preview_not_support);
            }
        }
        // When paused, showHint still runs with an empty string, so any earlier hint is replaced
        // by nothing.
        if (paused) {
            showMessage = "";
        }
        model.view.showHint(showMessage);
    }

    /**
     * Figure out what to do with the layout and start configuring the camera if necessary.
     *
     * @param state current state to refresh the UI from
     * @param configure whether to configure the selected resolution
     */
    final void handleModeChange(final LiveState state, boolean configure) {
        // Each mode branch follows the same order: check the list item, notify the view, set locks
        // by status, set the aspect when the state did not change, then show the message.
        if ("record".equals(state.state)) {
            model.view.getModeList().setItemChecked(state.state);
            model.view.onRecordState(state);

            if (state.isRecording()) {
                // The sound plays only once for a capture requested through requestCapture;
                // clearing the flag keeps later recording updates silent.
                if (awaitingModeSwitch) {
                    model.view.playSound(state.state);
                    awaitingModeSwitch = false;
                }
                model.view.applyLock(true);
            } else if (state.isPreparing()) {
                // Preparing plays the sound each time this state is handled, whether or not a
                // capture was requested.
                model.view.playSound(state.state);
                model.view.applyLock(true);
            } else if (state.isConnecting()) {
                model.view.applyLock(true);
                model.view.setMainButtonLocked(false);
            } else if (state.isWaiting()) {
                if (state.modeSwitchable) {
                    model.view.applyLock(true);
                } else {
                    model.view.applyLock(false);
                }
            } else {
                model.view.clearHint();
                model.view.applyLock(false);
                model.view.clearBlur();
            }

            if (!state.stateChanged) {
                // 16:9 aspect for record while the state is unchanged.
                model.view.getVideoView().setVideoSize(16, 9);
            }
            showModeMessage(state);
        } else if ("burst".equals(state.state)) {
            // Burst has no entry of its own to check here; the "single" item is checked instead.
            model.view.getModeList().setItemChecked("single");
            model.view.onCaptureState(state);

            if (state.isRecording()) {
                model.view.setControlsLocked(true);
            } else if (state.isPreparing()) {
                model.view.applyLock(true);
            } else if (state.isConnecting()) {

                // Both branches lock the controls; a changed state also unlocks the main button.
                if (!state.stateChanged) {
                    model.view.applyLock(true);
                } else {
                    model.view.applyLock(true);
                    model.view.setMainButtonLocked(false);
                }
            } else if (state.isWaiting()) {
                if (state.modeSwitchable) {
                    model.view.applyLock(true);
                } else {
                    model.view.applyLock(false);
                }
            } else {
                model.view.clearHint();
                model.view.applyLock(false);
                model.view.clearBlur();
            }
            if (!state.stateChanged) {
                // For burst, and for single below, an unchanged state forces applyLock(true) after
                // the aspect change, overriding an unlock from the status branch above.
                model.view.getVideoView().setVideoSize(4, 3); //burst 4:3
                model.view.applyLock(true);
            }
            showModeMessage(state);
        } else if ("single".equals(state.state)) {
            model.view.getModeList().setItemChecked(state.state);
            model.view.onBurstState(state);

            if (state.isRecording()) {
                if (awaitingModeSwitch) {
                    model.view.playSound(state.state);
                    awaitingModeSwitch = false;
                }
                model.view.applyLock(true);
            } else if (state.isPreparing()) {
                model.view.playSound(state.state);
                model.view.applyLock(true);
            } else if (state.isConnecting()) {
                model.view.applyLock(true);
            } else if (state.isWaiting()) {
                if (state.modeSwitchable) {
                    model.view.applyLock(true);
                } else {
                    model.view.applyLock(false);
                }
            } else {
                model.view.clearHint();
                model.view.applyLock(false);
                model.view.clearBlur();
            }
            if (!state.stateChanged) {
                model.view.getVideoView().setVideoSize(4, 3); //single 4:3
                model.view.applyLock(true);
            }
            showModeMessage(state);
        } else if ("elapsed".equals(state.state)) {
            model.view.getModeList().setItemChecked(state.state);
            model.view.onElapsedState(state);

            if (state.isRecording()) {
                if (awaitingModeSwitch) {
                    model.view.playSound(state.state);
                    awaitingModeSwitch = false;
                }
                // While an elapsed capture is recording, the camera's size setting is set to
                // "off".
                model.camera.getSize().selectValue((Object) "off");
                model.view.applyLock(true);
            } else if (state.isPreparing()) {
                model.view.playSound(state.state);
                model.view.applyLock(true);
            } else if (state.isConnecting()) {
                model.view.applyLock(true);
                model.view.setMainButtonLocked(false);
            } else if (state.isWaiting()) {
                if (state.modeSwitchable) {
                    model.view.applyLock(true);
                } else {
                    model.view.applyLock(false);
                }
            } else {
                model.view.clearHint();
                model.view.applyLock(false);
                model.view.clearBlur();
            }
            if (!state.stateChanged) {
                model.view.getVideoView().setVideoSize(16, 9); // elapsed 16:9
            }
            showModeMessage(state);
        }

        // With configure, a switchable state may start or pause the preview (when modeSwitchable2
        // is also set), pushes the mode to the camera and schedules captureMode; a non-switchable
        // state goes through stopPreview instead.
        if (configure) {
            if (state.modeSwitchable) {
                if (state.modeSwitchable2) {
                    if (model.coreApi.supportsFeatureTwo()) {
                        startPreview();
                    } else {
                        pausePreview();
                    }
                }
                if ("burst".equals(state.state)) {
                    // The camera is given "single" for burst, matching the list item checked
                    // above.
                    model.camera.getStatus().selectAndApply("single", modeCallback);
                } else {
                    model.camera.getStatus().selectAndApply(state.state, modeCallback);
                }
                // Uses the request id taken in start(); stopPreview uses the same id with
                // scheduleFlush.
                model.coreApi.getCameraModule().scheduleSimple(model.captureMode);

            } else {
                stopPreview();
            }
        }

        // Only one lock applies, in this order: backup locks everything, then upgrading locks the
        // UI, then a PC connection locks input.
        if (state.isBackup()) {
            model.view.lockAll();
        } else if (state.isUpdating()) {
            model.view.lockUi();
        } else if (state.isConnectingPc()) {
            model.view.lockInput();
        }

        // Stopped, or connecting in any mode but burst, forces portrait; connecting in burst lets
        // the orientation follow rotation.
        if (state.isStopped() || (state.isConnecting() && !"burst".equals(state.state))) {
            lockOrientation();
        }
        if (state.isConnecting() && "burst".equals(state.state)) {
            unlockOrientation();
        }
    }

    /**
     * Switch the state to the given capture mode and apply it to the camera.
     *
     * @param state desired target state
     */
    private void requestCapture(String state) {
        // Sets the target mode, flags the awaited switch so the sound plays once recording is
        // reported, and pushes the mode to the camera with configure set.
        model.currentState.setState(state, 1);
        awaitingModeSwitch = true;
        handleModeChange(model.currentState, true);
    }

    /**
     * Whether the task has finished and reports an error.
     *
     * @param status task status to check
     * @return true if finished
     */
    static boolean isMyTask(TaskInfo status) {
        // "finished".equals() keeps a null status from throwing.
        return "finished".equals(status.status) && status.hasError();
    }

    /**
     * Stop the given capture mode if a capture is in progress.
     *
     * @param state new state
     */
    final void requestStop(String state) {
        // Does nothing unless the current state is connecting; only then is the state changed and
        // sent to the camera.
        if (model.currentState.isConnecting()) {
            model.currentState.setState(state, 3);
            handleModeChange(model.currentState, true);
        }
    }

    /**
     * Set the video listener and start the preview again.
     */
    void restartPreview() {
        // The listener is attached before start() so it receives the events from this start;
        // autoStart is cleared, while the pause paths set it.
        model.view.getVideoView().setVideoListener(videoListener);
        model.autoStart = false;
        model.view.getVideoView().start();
    }

    /**
     * Clears the flag and always returns false; clearActive below does the same for active.
     */
    boolean clearAwaitingModeSwitch() {
        awaitingModeSwitch = false;
        return false;
    }

    boolean clearActive() {
        active = false;
        return false;
    }

    /**
     * Show the new firmware dialog unless it is already showing.
     */
    void showFirmwareDialog() {
        // A new dialog is built only when none exists or the previous one is hidden, so repeated
        // calls never stack dialogs.
        if (firmwareDialog == null || !firmwareDialog.isShowing()) {
            firmwareDialog = new TPAlertDialog(model.context, 0).setMessageRes(R.string.liveview_dialog_title_has_new_firmware)
                    .setSecondButtonTextRes(R.string.setting_dialog_btn_install).setFirstButtonTextRes(R.string.setting_dialog_btn_negative)
                    .setSecondButtonListener(new ViewActionListener(this, (byte) 0));
            firmwareDialog.setCancelable(true);
            firmwareDialog.show();
        }
    }

    /**
     * Show explanation for a failure to capture without sufficient space.
     */
    final void showSpaceError() {
        model.view.showToastRes(R.string.liveview_toast_space_error);
    }

    /**
     * Force hide any active firmware dialog.
     */
    final void dismissFirmwareDialog() {
        if (firmwareDialog != null && firmwareDialog.isShowing()) {
            firmwareDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next showFirmwareDialog builds a
        // fresh one.
        firmwareDialog = null;
    }

    void openFirmwareSettings() {
        // Opens the settings screen with type 2 and finishes this activity.
        openCameraSettings(2);
    }

    /**
     * Unsubscribe from events sent through {@link #cameraCallbackHandler}.
     */
    final void unregisterStateListener() {
        // Counterpart of registerStateListener; both pause paths call it before touching the video
        // view.
        model.coreApi.getDeviceMonitor().unsubscribeIfPresent(cameraCallbackHandler);
    }

    private void lockOrientation() {
        CommonUtils.setPortrait((Activity) model.context);
    }

    /**
     * Subscribe to events sent through {@link #cameraCallbackHandler}.
     */
    void registerStateListener() {
        LogUtils.a();
        model.coreApi.getDeviceMonitor().subscribeIfAbsent(cameraCallbackHandler);
    }

    private void unlockOrientation() {
        CommonUtils.setOrientationFromRotation((Activity) model.context);
    }

    /**
     * Start or pause the preview depending on the device and camera status, then notify the
     * camera module.
     */
    private void stopPreview() {
        // With feature two and a single status the video is paused through startPreview; every
        // other case stops it through pausePreview. After either path, captureMode is flushed.
        if (model.coreApi.supportsFeatureTwo()) {
            if (model.currentState.status.isSingle()) {
                startPreview();
            } else {
                pausePreview();
            }
        } else {
            pausePreview();
        }
        model.coreApi.getCameraModule().scheduleFlush(model.captureMode);
    }

    /**
     * Stop listening for state changes and pause the preview layout.
     */
    private void pausePreview() {
        // Sets autoStart and drops the state subscriber, then stops the video; startPreview below
        // does the same but pauses it instead.
        model.autoStart = true;
        unregisterStateListener();
        model.view.getVideoView().stop();
    }

    /**
     * Start the preview stream.
     */
    private void startPreview() {
        model.autoStart = true;
        unregisterStateListener();
        model.view.getVideoView().pause();
    }

    @Override
    public final void start() {
        // Resets the pause and active flags, reloads the saved mode (default "record") and takes a
        // new request id for the scheduling calls.
        paused = false;
        active = true;
        model.currentState.dirty = false;
        model.currentState.resumeState = model.coreApi.getExtras()
                .getString("mode", "record");
        model.captureMode = WearableCameraApplication.getInstance().nextRequestId();

        // These registrations are undone in prepare(); greenrobot EventBus throws if the same
        // subscriber is registered twice, so start() needs a prepare() between calls.
        EventBus.getDefault().register(dataEventHandler);
        EventBus.getDefault().register(shutterEventHandler);
        EventBus.getDefault().register(deviceEventHandler);
        model.coreApi.registerListener(cameraSubscriber);
        model.coreApi.getDeviceMonitor().postDirect(storageSubscriber);
        model.coreApi.getDeviceMonitor().postDirectAgain(playbackSubscriber);
        model.coreApi.getDeviceMonitor().postDirectLater(liveStateSubscriber);

        // Passes pendingAction, which is 0 unless it was set before start().
        WearableCameraApplication.getInstance().getDeviceManager().startTaskOnDevice(2, model.coreApi,
                pendingAction);
    }

    @Override
    public final void onModeSelected(TPModeLayout view, int pos, String value) {
        // Picking anything but the "delay_time" header in the delay list returns to the mode list.
        if (view.getId() == R.id.liveview_mode_item_list && !value.equals("delay_time")) {
            model.view.showModeList();
        }
    }

    @Override
    public final void onModeConfirmed(TPModeLayout view, int pos, String value, int pos2, String value2) {
        if (view.getId() == R.id.liveview_mode_list) {
            // Confirming a mode sets the new state, resumes playback, marks the state dirty and
            // pushes the mode to the camera.
            model.currentState.setState(value, 4);
            model.view.getVideoView().resumePlayback();
            model.currentState.dirty = true;
            handleModeChange(model.currentState, true);
            model.currentState.markDirty();
        } else if (view.getId() == R.id.liveview_mode_item_list) {
            // Round-tripping through Integer normalises the value, so "05" is sent as "5"; the
            // timing text gets the same number.
            model.camera.getFormat().selectAndApply(String.valueOf(Integer.valueOf(value)), modeCallback);
            model.view.setTimingText(Integer.valueOf(value));
        }
    }

    @Override
    public final void prepare() {
        /*
         * Stop a running burst
         */
        if (model.currentState.isBurstState()) {
            // A running burst is stopped before pausing, though requestStop acts only while the
            // state is connecting.
            requestStop("burst");
        }

        // Saved so the next start() restores this mode through resumeState.
        model.coreApi.getExtras().putString("mode", model.currentState.state);

        paused = true;
        LiveState state = model.currentState;
        // Stop any active streams
        stopPreview();
        pausePreview();
        model.view.cancelTimer();
        EventBus.getDefault().unregister(dataEventHandler);
        EventBus.getDefault().unregister(shutterEventHandler);
        EventBus.getDefault().unregister(deviceEventHandler);
        model.coreApi.unregisterListener(cameraSubscriber);
        model.coreApi.getDeviceMonitor().postSafe(storageSubscriber);
        model.coreApi.getDeviceMonitor().postSafeAgain(playbackSubscriber);
        model.coreApi.getDeviceMonitor().postSafeLater(liveStateSubscriber);

        dismissFirmwareDialog();

        // The mode is left with the orientation locked to portrait.
        lockOrientation();
    }

    @Override
    public final void stop() {
        // stop() and destroy() do the same work: lock the controls, cancel the timer and stop the
        // video.
        model.view.applyLock(true);

        model.view.cancelTimer();

        pausePreview();
    }

    @Override
    public final void destroy() {
        model.view.applyLock(true);

        model.view.cancelTimer();

        pausePreview();
    }

    @Override
    public final void onLongPressTick() {
        // Long-press bursts need burst support and a stopped camera in single or burst mode.
        // pendingId starts at -1, which is not 0, so a capture is allowed before any counts
        // arrive.
        if (!model.cameraInfo.supportsCaptureMode("burst")) {
            return;
        }

        if (("single".equals(model.currentState.state) || "burst".equals(model.currentState.state)) && model.currentState.isStopped()) {
            if (model.currentState.pendingId != 0) {
                // Unlock orientation as soon as capturing starts
                unlockOrientation();
                requestCapture("burst");
            } else {
                showSpaceError();
            }
        }
    }

    @Override
    public final void onLongPressStart() {
    }

    @Override
    public final void onLongPressEnd() {
        // Releasing the long press ends a burst that is still running.
        if ("burst".equals(model.currentState.state) && model.currentState.isBurstState()) {
            requestStop("burst");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.liveview_main_imgvu:
            // Shutter tap: each mode starts a capture when stopped and enough space is reported,
            // or shows the space error; otherwise it stops the running capture.
            if (("single").equals(model.currentState.state)) {
                if (model.currentState.isStopped()) {
                    if (model.currentState.pendingId != 0) {
                        requestCapture("single");
                    } else {
                        showSpaceError();
                    }
                }
            } else if (("burst").equals(model.currentState.state)) {
                if (model.currentState.isStopped()) {
                    if (model.currentState.pendingId != 0) {
                        // In burst mode a tap takes a single shot; during a burst it stops the
                        // burst instead.
                        requestCapture("single");
                    } else {
                        showSpaceError();
                    }
                } else if (model.currentState.isBurstState()) {
                    requestStop("burst");
                }
            } else if (("record").equals(model.currentState.state)) {
                if (model.currentState.isStopped()) {
                    // Record also proceeds when keepAlive is set, even with a failure count of 0.
                    if (model.currentState.keepAlive || model.currentState.pendingType != 0) {
                        requestCapture("record");
                    } else {
                        showSpaceError();
                    }
                } else {
                    requestStop("record");
                }
            } else if (("elapsed").equals(model.currentState.state)) {
                if (model.currentState.isStopped()) {
                    if (model.currentState.pendingType != 0) {
                        requestCapture("elapsed");
                    } else {
                        showSpaceError();
                    }
                } else {
                    requestStop("elapsed");
                }
            }
            break;
        case R.id.liveview_back:
            ((MainActivity) model.context).onBackPressed();
            break;
        case R.id.liveview_album_imgvu:
            Activity parentActivity = (Activity) model.context;
            Intent intent = new Intent(parentActivity, AlbumActivity.class);
            parentActivity.startActivity(intent);
            parentActivity.overridePendingTransition(R.anim.activity_slide_left_enter,
                    R.anim.activity_slide_left_exit);
            break;
        case R.id.liveview_camera_settings_imgvu:
            openCameraSettings(-1);
            break;
        case R.id.liveview_timing_tv:
            // Only elapsed mode reacts: taps alternate between the delay list and the mode list.
            if ("single".equals(model.currentState.state)) {
                // do nothing
            } else if ("elapsed".equals(model.currentState.state)) {
                // timingRunning starts true, so the first tap shows the delay list.
                if (timingRunning) {
                    model.view.showItemList();
                    timingRunning = false;
                } else {
                    model.view.showModeList();
                    timingRunning = true;
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Obtained on ACTION_DOWN and recycled and cleared on ACTION_UP or ACTION_CANCEL, so each
     * gesture gets its own tracker.
     */
    private VelocityTracker velocityTracker;
    private int activePointerId;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        // With the overlay hidden, touches are not consumed.
        if (!model.showOverlay) {
            return handled;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            activePointerId = event.getPointerId(0);
            break;
        case MotionEvent.ACTION_MOVE:
            if (velocityTracker != null) {
                velocityTracker.addMovement(event);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (velocityTracker != null) {
                // Velocity is measured in pixels per second, capped at the system's maximum fling
                // velocity.
                velocityTracker.computeCurrentVelocity(1000,
                        ViewConfiguration.get(model.context).getScaledMaximumFlingVelocity());
                final int initialVelocity;
                // Portrait uses horizontal speed and landscape uses vertical speed; for example a
                // 2500 px/s fling selects the previous mode, -2500 selects the next, and 1500 does
                // nothing.
                if (model.view.isPortrait()) {
                    initialVelocity = (int) velocityTracker.getXVelocity(activePointerId);
                } else {
                    initialVelocity = (int) velocityTracker.getYVelocity(activePointerId);
                }
                if (initialVelocity > 2000) {
                    model.view.getModeList().selectPrevious();
                } else if (initialVelocity < -2000) {
                    model.view.getModeList().selectNext();
                }
            }
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            break;
        default:
            break;
        }
        // Every event is consumed while the overlay is shown, including ones that do not change
        // the mode.
        handled = true;
        return handled;
    }

    @Override
    public String toString() {
        return MainLiveMode.class.getSimpleName();
    }
}
