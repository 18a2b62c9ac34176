/*
 * Drives the install half of the update screen. An app record installs by opening the downloaded
 * package file with the system installer. For a firmware record it registers battery-state and
 * upload-progress listeners and checks battery on click. It then sends type 31, and on reply code
 * 20 sends type 32 and shows a preparing dialog. On reply code 21 it either marks a reboot as
 * pending and schedules InstallRetryTask, or reports failure. The context must be an Activity,
 * since the constructor and onDetach cast it to change orientation.
 */
package com.jaltatia.wearablecamera.ui.settings.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.beans.StatusFlags;
import com.jaltatia.wearablecamera.ui.ToastUtils;
import com.jaltatia.wearablecamera.ui.view.LoadingDialog;
import com.jaltatia.wearablecamera.ui.view.UploadProgressDialog;
import com.jaltatia.wearablecamera.update.IntObjectHolder;
import com.jaltatia.wearablecamera.update.ServiceMessage;
import com.jaltatia.wearablecamera.update.TaskMessage;
import com.jaltatia.wearablecamera.update.UpdateHelper;
import com.jaltatia.wearablecamera.update.UpdateInfo;
import com.jaltatia.wearablecamera.update.UpdateManager;
import com.jaltatia.wearablecamera.utils.CommonUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

public class UpdateInstallController extends BaseUpdateController {

    public static final String TAG = UpdateInstallController.class.getSimpleName();

    private String filePath;

    private Object connectionSubscriber = new InstallConnectionSubscriber(this);
    public Object progressSubscriber = new InstallProgressSubscriber(this);
    /**
     * Set by InstallConnectionSubscriber. It is null until the first event, and onClick skips the
     * battery checks while it is null.
     */
    StatusFlags batteryState;

    private String typeLabel;
    /**
     * Set in onAttach: 50 for a camera, 20 otherwise. App records never read it.
     */
    private int minBatteryLevel;
    /**
     * Set only for firmware records in onAttach; onClick sends nothing while it is null.
     */
    private DeviceContext updateManager;
    private LoadingDialog preparingDialog;
    UploadProgressDialog progressDialog;
    /**
     * Set after a successful install reply, and onDetach then leaves the host disabled.
     */
    private boolean rebootPending;

    private UpdateHelper cameraController;
    private UpdateInfo updateInfo;
    private int sessionId;

    public UpdateInstallController(Context context, UpdateView view, UpdateInfo updateInfo) {
        super(null);
        this.params = new UpdateParams(context, view, updateInfo);
        // The stored record is looked up by hardware id instead of using params.updateInfo, so
        // filePath comes from what the download side saved.
        cameraController = WearableCameraApplication.getInstance().getDeviceManager();
        updateInfo = cameraController.getByHwId(params.updateInfo.hwId);
        this.updateInfo = updateInfo;
        filePath = updateInfo.downloadedFilePath;

        CommonUtils.setOrientationFromRotation((Activity) params.context);
    }

    private String buildMessage(int label, boolean msg) {
        // With msg true the string is formatted with minBatteryLevel as its argument, so for a
        // camera 50 is put in. The type label is always prepended.
        return msg ? typeLabel + String.format(params.context.getString(label),
                minBatteryLevel) : typeLabel + params.context.getString(label);
    }

    private void showProgressDialog(int tip) {
        // The tip is applied only when the dialog is created, and an existing dialog keeps its
        // first message. Dismissing resets the field to null, so the next call builds a fresh
        // dialog.
        if (progressDialog == null) {
            progressDialog = new UploadProgressDialog(params.context);
            progressDialog.setProgress(0);
            progressDialog.setMessage(tip);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    final void dismissPreparingDialog() {
        if (preparingDialog != null) {
            preparingDialog.dismiss();
            preparingDialog = null;
        }
    }

    @Override
    public final void onAttach() {
        params.device.showProgress();
        // Listener and EventBus registration happen only for firmware records, and onDetach undoes
        // them under the same condition.
        if ("app".equals(updateInfo.updateType)) {
            // APP 的时候就是安装APK
            params.device.setStatusText(params.context.getString(R.string
                    .setting_update_install_app));
        } else {
            if ("firmware_cam".equals(updateInfo.updateType)) {
                minBatteryLevel = 50;
                typeLabel = params.context.getString(R.string.common_type_camera);
            } else {
                minBatteryLevel = 20;
                typeLabel = params.context.getString(R.string.common_type_dock);
            }
            params.device.setStatusText(params.context.getString(R.string
                    .setting_update_install_firmware));
            updateManager = WearableCameraApplication.getInstance().getCurrentAccount();
            updateManager.getDeviceMonitor().registerListener(connectionSubscriber);
            updateManager.registerListener(progressSubscriber);

            sessionId = WearableCameraApplication.getInstance().nextRequestId();
            EventBus.getDefault().register(this);
        }
        params.device.setButtonEnabled(true);
    }

    @Override
    public final void onDetach() {
        dismissProgressDialog();
        dismissPreparingDialog();
        if (!rebootPending) {
            params.device.setHostEnabled(true);
        }

        if (!"app".equals(updateInfo.updateType)) {
            updateManager.getDeviceMonitor().postSafeLater(connectionSubscriber);
            updateManager.unregisterListener(progressSubscriber);
            EventBus.getDefault().unregister(this);
        }

        CommonUtils.setPortrait((Activity) params.context);
    }

    public final void showInstallWaiting() {
        // Has no effect for app records.
        if (!"app".equals(updateInfo.updateType)) {
            params.device.setButtonEnabled(true);
            params.device.switchPresenter(3);
        }
    }

    @Override
    public void onClick(View v) {
        if ("app".equals(updateInfo.updateType)) {
            // 安装APK，先检查路径是否为空
            if (filePath != null) {
                // Nothing starts when filePath is null. Otherwise a file Uri is opened with the
                // Android package MIME type.
                Uri uri = Uri.fromFile(new File(filePath));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                params.context.startActivity(intent);
            }
        } else {
            if (!params.device.isDeviceOnline()) {
                // 未连接设备时切换界面。
                params.device.switchPresenter(1);
            } else {
                // 设备当前在线，检查电量信息。
                boolean verify = true;
                // Checks run only while the battery state is known and active. A low level and the
                // hidden flag each block the install with their own message, and both together
                // get a combined one.
                if (batteryState != null && batteryState.isActive()) {
                    // Example: a camera with priority 40 that is not hidden gets the low-battery
                    // message with 50. Priority 60 while hidden gets the exception message without
                    // a level.
                    if (batteryState.getPriority() < minBatteryLevel && batteryState.isHidden()) {
                        verify = false;
                        ToastUtils.show(buildMessage(R.string
                                .setting_err_battery_low_and_exception, true));
                    } else if (batteryState.getPriority() < minBatteryLevel) {
                        verify = false;
                        ToastUtils.show(buildMessage(R.string.setting_err_battery_low, true));
                    } else if (batteryState.isHidden()) {
                        verify = false;
                        ToastUtils.show(buildMessage(R.string.setting_err_battery_exception, false));
                    }
                }

                if (verify) {
                    String installFilePath = filePath;
                    // The upload dialog message depends on whether the record is a camera or not.
                    // The button stays disabled until reply code 20 or 21 reports a failure.
                    if (updateManager != null) {
                        if ("firmware_cam".equals(updateInfo.updateType)) {
                            showProgressDialog(R.string.setting_dialog_msg_camera_upload);
                        } else {
                            showProgressDialog(R.string.setting_dialog_msg_dock_upload);
                        }
                        params.device.setButtonEnabled(false);

                        UpdateManager manager = cameraController.manager;
                        // Before each request, the manager's device is pointed at the account
                        // taken in onAttach.
                        manager.device = updateManager;
                        TaskMessage task = new TaskMessage();
                        task.arg = sessionId;
                        task.info = updateInfo;
                        task.type = 31;
                        manager.handler.dispatchRequest(task);
                    }
                }
            }
        }
    }

    public void onEventMainThread(IntObjectHolder evt) {
        int code = evt.code;

        ServiceMessage message = (ServiceMessage) evt.data;
        // Only replies for this session are handled.
        if (message.taskId == sessionId) {
            switch (code) {
                case 20:
                    dismissProgressDialog();
                    // Error -1 means sending failed, and the button is re-enabled. Any other code
                    // disables the host, sends type 32 and shows a preparing dialog, which is
                    // built once and reused until dismissed.
                    if (message.errorCode == -1) {
                        ToastUtils.showResId(R.string.setting_err_send_data_fail);
                        params.device.setButtonEnabled(true);
                    } else {
                        params.device.setHostEnabled(false);
                        UpdateManager manager = cameraController.manager;
                        manager.device = updateManager;
                        TaskMessage task = new TaskMessage();
                        task.arg = sessionId;
                        task.info = updateInfo;
                        task.type = 32;
                        manager.handler.dispatchRequest(task);
                        if (preparingDialog == null) {
                            if ("firmware_cam".equals(updateInfo.updateType)) {
                                preparingDialog = new LoadingDialog(params.context, params.context
                                        .getResources().getString(R.string
                                                .setting_dialog_msg_camera_install_prepare));
                            } else {
                                preparingDialog = new LoadingDialog(params.context, params.context
                                        .getResources().getString(R.string
                                                .setting_dialog_msg_dock_install_prepare));
                            }
                        }
                        if (!preparingDialog.isShowing()) {
                            preparingDialog.show();
                        }
                    }
                    break;
                case 21:
                    if (message.errorCode == 0) {
                        // Success keeps the preparing dialog up for ten seconds, until
                        // InstallRetryTask closes it. The Handler binds to the thread delivering
                        // this main-thread event.
                        rebootPending = true;
                        new Handler().postDelayed(new InstallRetryTask(this), 10 * 1000);
                    } else {
                        rebootPending = false;
                        dismissPreparingDialog();
                        ToastUtils.showResId(R.string.setting_err_install_fail);
                        params.device.setButtonEnabled(true);
                    }
                    break;
            }
        }
    }
}
