/*
 * Shows the camera's total, free and used storage and lets the user format the SD card.
 * onCreateView takes the storage module, draws three request ids from the application, registers
 * for events and schedules the total and free lookups. onEventMainThread matches each CommandEvent
 * by request id, fills the text views, and works out used space once both numbers are known.
 * Formatting goes through a confirm dialog whose FormatConfirmListener schedules the job under
 * formatRequestId, and a successful format repeats both lookups. The host activity must implement
 * StorageCallback and ProgressView.
 */
package com.jaltatia.wearablecamera.ui.settings;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.CommandEvent;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.core.beans.SpaceInfo;
import com.jaltatia.wearablecamera.ui.BaseActivity;
import com.jaltatia.wearablecamera.ui.FragmentAnimator;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.Logger;

public final class StorageFragment extends Fragment implements OnClickListener {
    /**
     * Package-visible so FormatConfirmListener can schedule the format. It is null after
     * onDestroyView.
     */
    DownloadManager cameraStorage;
    int formatRequestId;
    /**
     * -1 marks a value not yet received. Used space is shown only once both free and total are at
     * least 0.
     */
    private int freeSpace = -1;
    private int totalSpace = -1;
    /**
     * Counts answers to the current pair of lookups; requestSpace resets it to 0.
     */
    private int pendingCount = 0;
    private int totalRequestId;
    private int freeRequestId;
    private TPAlertDialog formatDialog;
    private StorageCallback callback;

    // hides the loading indicator once both space queries have answered
    private void checkAllResponses() {
        // The count includes failed answers too, so the loading indicator is hidden even when one
        // lookup fails.
        if (pendingCount == 2) {
            pendingCount = 0;
            hideLoading();
        }
    }

    private void handleStorageError(CommandEvent event) {
        Logger.flush();
        // Only errorCode 16 with data -409 counts as an SD card error: the activity is told, a
        // message is shown and the screen closes. Every other failure shows only the space-failure
        // message.
        if (event.errorCode == 16 && ((Integer) event.data).intValue() == -409) {
            callback.onSdCardError();
            showMessage(getString(R.string.setting_dialog_msg_sd_error));
            getActivity().onBackPressed();
        } else {
            showMessage(getString(R.string.setting_dialog_msg_get_space_fail));
        }
    }

    private void showMessage(String message) {
        ((ProgressView) getActivity()).showError(message);
    }

    private void requestSpace() {
        // Resetting before both lookups keeps a count left from an earlier round from hiding
        // loading early.
        pendingCount = 0;
        cameraStorage.scheduleLookup("total", this.totalRequestId);
        cameraStorage.scheduleLookup("free", this.freeRequestId);
    }

    final void showLoading() {
        ((ProgressView) getActivity()).showLoading();
    }

    private void hideLoading() {
        ((ProgressView) getActivity()).hideLoading();
    }

    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that doesn't implement StorageCallback fails here with a ClassCastException
            // that names the interface.
            callback = (StorageCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + StorageCallback
                    .class.getSimpleName());
        }
    }

    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.nvg_back_img:
                getActivity().onBackPressed();
                break;
            case R.id.storage_format_sdcard:
                // A new dialog is built on each tap. Only the second (positive) button gets a
                // listener, and that listener starts the format.
                formatDialog = new TPAlertDialog(getActivity(), 1)
                        .setMessageRes(R.string.setting_dialog_title_format)
                        .setSubMessageRes(R.string.setting_dialog_msg_format)
                        .setSecondButtonTextRes(R.string.setting_dialog_btn_positive)
                        .setFirstButtonTextRes(R.string.setting_dialog_btn_negative)
                        .setSecondButtonListener(new FormatConfirmListener(this));
                if (!formatDialog.isShowing()) {
                    formatDialog.show();
                }
                break;
            default:
                break;
        }
    }

    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator = FragmentAnimator.createAnimator(this, transit, enter, nextAnim);
        if (animator == null) {
            animator = super.onCreateAnimator(transit, enter, nextAnim);
        }
        return animator;
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_storage, container, false);
        this.cameraStorage = ((BaseActivity) getActivity()).getDeviceContext().getStorageModule();
        ((TextView) view.findViewById(R.id.storage_format_sdcard)).setOnClickListener(this);
        // New ids are drawn each time the view is created, and onEventMainThread matches events
        // only against these.
        this.totalRequestId = WearableCameraApplication.getInstance().nextRequestId();
        this.freeRequestId = WearableCameraApplication.getInstance().nextRequestId();
        this.formatRequestId = WearableCameraApplication.getInstance().nextRequestId();

        // Registration comes before the lookups so their answers reach onEventMainThread.
        cameraStorage.getDeviceContext().registerListener(this);
        showLoading();
        requestSpace();
        return view;
    }

    public final void onDestroyView() {
        // Resetting to -1 keeps a rebuilt view from combining new answers with old values.
        this.totalSpace = -1;
        this.freeSpace = -1;
        this.cameraStorage.getDeviceContext().unregisterListener(this);
        this.cameraStorage = null;
        hideLoading();

        if (this.formatDialog != null && this.formatDialog.isShowing()) {
            this.formatDialog.dismiss();
            this.formatDialog = null;
        }
        super.onDestroyView();
    }

    public final void onDetach() {
        this.callback = null;
        super.onDetach();
    }

    /**
     * For example, total 1000 and free 400 (in SpaceInfo's units) gives used 600 through
     * CommonUtils.formatSize, written by whichever answer arrives second.
     */
    public final void onEventMainThread(CommandEvent event) {
        if (event.requestId == this.totalRequestId) {
            this.pendingCount++;
            checkAllResponses();
            if (event.errorCode == 0) {
                this.totalSpace = ((SpaceInfo) event.data).space;
                ((TextView) getView().findViewById(R.id.storage_total_space_tv)).setText(CommonUtils
                        .formatSize(this.totalSpace));
                if (this.freeSpace >= 0) {
                    ((TextView) getView().findViewById(R.id.storage_used_space_tv)).setText(CommonUtils
                            .formatSize(this.totalSpace - this.freeSpace));
                    return;
                }
                return;
            }
            handleStorageError(event);
        } else if (event.requestId == this.freeRequestId) {
            this.pendingCount++;
            checkAllResponses();
            if (event.errorCode == 0) {
                this.freeSpace = ((SpaceInfo) event.data).space;
                ((TextView) getView().findViewById(R.id.storage_free_space_tv)).setText(CommonUtils
                        .formatSize(this.freeSpace));
                if (this.totalSpace >= 0) {
                    ((TextView) getView().findViewById(R.id.storage_used_space_tv)).setText(CommonUtils
                            .formatSize(this.totalSpace - this.freeSpace));
                    return;
                }
                return;
            }
            handleStorageError(event);
        } else if (event.requestId == this.formatRequestId) {
            // The format answer is not counted in pendingCount, so it hides loading itself. On
            // success requestSpace refreshes the numbers without showing loading again, and
            // pendingCount then hides it after both answers.
            hideLoading();
            if (event.errorCode == 0) {
                showMessage(getString(R.string.setting_dialog_msg_format_succ));
                requestSpace();
                return;
            }
            showMessage(getString(R.string.setting_dialog_msg_format_fail));
        }
    }

    public final void onPause() {
        super.onPause();
        Logger.flush();
    }

    public final void onResume() {
        super.onResume();
        Logger.flush();
        ((CameraSettingActivity) getActivity()).ensureBusyDialog();
        ((CameraSettingActivity) getActivity()).setTitleText(getString(R.string.setting_title_storage));
        ((CameraSettingActivity) getActivity()).setFinVisible(false);
    }
}
