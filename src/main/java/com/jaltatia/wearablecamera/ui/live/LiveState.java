/*
 * Tracks the camera's capture state for the live screen. updateState folds each incoming TaskInfo
 * into a state name, a numeric stateType and a pendingAction, while setState applies a given name
 * and type directly. Both end by recomputing modeSwitchable through canSwitchMode and
 * modeSwitchable2 through shouldRefresh, which compares against the state name from before the
 * call. stateType 0 and 4 count as stopped, 1 as recording, 2 as connecting and 3 as preparing,
 * and the host supplies the camera info, core API and captureMode these steps use.
 */
package com.jaltatia.wearablecamera.ui.live;

import android.text.TextUtils;

import com.jaltatia.wearablecamera.core.beans.TaskInfo;

public final class LiveState {

    public LiveSession host;

    public TaskInfo status;

    // State restored once the current task ends
    public String resumeState;


    /** The capture state. */
    public String state;

    /** The capture state type. */
    public int stateType;

    public int lastStateType;

    public int errorCode;

    public int retryCount;


    public boolean stateChanged;


    public String pendingAction;

    public int pendingId;

    public int pendingType;

    public int connectCount;

    public boolean modeSwitchable2;


    public boolean modeSwitchable = false;

    public int switchCount = 0;

    public boolean keepAlive;

    public boolean dirty = false;


    /**
     * Creates a new live state.
     */
    public LiveState(final LiveSession host) {
        this.host = host;
    }


    /**
     * True when modes cannot be switched, when waiting, or when the name changed during the call;
     * a null previous name never counts as a change, so going from null to "record" alone gives
     * false.
     */
    private boolean shouldRefresh(final String current, final String state) {
        return !modeSwitchable || isWaiting() || current != null && !current.equals(state);
    }

    /**
     * Any backup, update or PC-connection pending action blocks switching; otherwise the camera
     * info decides, checking preview-mode support when stopped and live-preview support for every
     * other type.
     */
    private boolean canSwitchMode() {
        if (isBackup() || isUpdating() || isConnectingPc()) {
            return false;
        }
        return isStopped() ? host.cameraInfo.supportsPreviewMode(state)
            : host.cameraInfo.supportsLivePreviewMode(state);
    }


    /**
     * Updates task status.
     *
     * @param info
     *         the task related information.
     */
    public final void updateState(final TaskInfo info) {
        // Dismiss pending action.
        pendingAction = null;

        final String current = state;

        stateChanged = true;
        // A finished task with a saved resume state restores it as stopped whatever the task type,
        // so resumeState takes priority over the idle mapping below.
        if (resumeState != null && info.isFinished()) {
            // Check if there is a pending resume.
            this.state = resumeState;
            this.stateType = 0;
            this.resumeState = null;
        } else if ("idle".equals(info.type)) {
            this.state = "record";
            this.stateType = 0;
        } else if (!("backup".equals(info.type) || "update".equals(info.type) || "connect_pc".equals(
            info.type))) {
            // Types other than idle, backup, update and connect_pc become the state name directly.
            this.state = info.type;
            if (info.isRunning()) {
                if (isPreparing()) {
                    // While preparing, infos with a sequence other than 0xFFFFFFFF are handed to
                    // the camera module's scheduleInfo, and stateType is left as it was.
                    if (info.sequence != 0xFFFFFFFF) {
                        "burst".equals(info.type);
                        host.coreApi.getCameraModule().scheduleInfo(info);
                    }
                } else {
                    // stateChanged stays true only if this session owns the task.
                    this.stateChanged = host.coreApi.getSession().equals(info.owner);
                    this.stateType = 2;
                }

                if (info.isRecord()) {
                    keepAlive = info.loopRecord;
                }
            } else {
                this.stateType = 0;
            }
        } else {
            // The unfinished task type is kept in pendingAction so canSwitchMode returns false;
            // the next updateState clears it unless it again brings such an unfinished task.
            if (info.isFinished()) {
                this.pendingAction = null;
            } else {
                this.pendingAction = info.type;
            }

            if (resumeState != null) {
                this.state = resumeState;
                this.stateType = 0;
                this.resumeState = null;
            } else {
                // A null or empty state falls back to "record"; both branches here leave stateType
                // at 0.
                if (TextUtils.isEmpty(state)) {
                    this.state = "record";
                }
                this.stateType = 0;
            }
        }
        this.status = info;

        if (isStopped()) {
            markDirty();
        }

        // Update mode switchable states.
        modeSwitchable = canSwitchMode();
        modeSwitchable2 = shouldRefresh(current, state);
    }

    public final void setState(final String state, final int stateType) {
        final String current = this.state;
        this.state = state;
        this.stateType = stateType;

        // status is dereferenced in the preparing branch, so calling setState with type 3 needs an
        // earlier updateState.
        if (isRecording()) {
            host.coreApi.getCameraModule().scheduleNamed(state, host.captureMode);
        } else if (isPreparing() && status.sequence != 0xFFFFFFFF) {
            if (status.isRunning()) {
                // The accumulated switchCount travels as the status count, the returned capture
                // mode replaces the host's, and the counter restarts at 0.
                status.count = switchCount;
                host.captureMode = host.coreApi.getCameraModule().scheduleInfo(status);
                switchCount = 0;
            }
        }

        // Update mode switchable states.
        modeSwitchable = canSwitchMode();
        modeSwitchable2 = shouldRefresh(current, state);
    }


    /**
     * Whether current state is stopped or waiting.
     *
     * @return Whether current state is stopped or waiting.
     */
    public final boolean isStopped() {
        return stateType == 0 || stateType == 4;
    }

    public final boolean isRecording() {
        return stateType == 1;
    }

    public final boolean isConnecting() {
        return stateType == 2;
    }

    public final boolean isPreparing() {
        return stateType == 3;
    }

    public final boolean isWaiting() {
        return stateType == 4;
    }

    public final boolean isBurstState() {
        // Example: "burst" with stateType 3 gives false; with 1 or 2 it gives true.
        return "burst".equals(state) && (isConnecting() || isRecording());
    }

    public final boolean isBackup() {
        return pendingAction != null && "backup".equals(pendingAction);
    }

    public final boolean isUpdating() {
        return pendingAction != null && "update".equals(pendingAction);
    }

    public final boolean isConnectingPc() {
        return pendingAction != null && "connect_pc".equals(pendingAction);
    }


    /**
     * Marks capture state to dirty.
     */
    public final void markDirty() {
        // Besides setting the flag, each call asks the device monitor to refresh statistics, so
        // updateState triggers a refresh for every stopped result.
        this.dirty = true;
        host.coreApi.getDeviceMonitor().refreshStatistics();
    }


    @Override
    public final String toString() {
        // Gives the state name and type separated by a space, such as "record 0", or "null 0"
        // before any state is set.
        return state + ' ' + stateType;
    }
}
