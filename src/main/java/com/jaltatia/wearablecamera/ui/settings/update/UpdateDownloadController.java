/*
 * Drives the download half of an update screen, where button clicks, network checks and service
 * replies move a download through states shown as status text and a progress bar. onAttach takes a
 * session id and registers on the EventBus before sending a type 27 request. Replies tagged with
 * that id arrive in onEventMainThread(IntObjectHolder), while ObjectHolder events report progress,
 * pauses, errors and completion with no id check. The task id, device id and version are kept in
 * updateInfo, copied into fields by restoreDownloadState and compared by isDownloadRequired. Task
 * ids are also stored per type in SharedPreferences so that events can be matched to a type.
 */
package com.jaltatia.wearablecamera.ui.settings.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.ui.ToastUtils;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;
import com.jaltatia.wearablecamera.update.IntObjectHolder;
import com.jaltatia.wearablecamera.update.ObjectHolder;
import com.jaltatia.wearablecamera.update.ServiceMessage;
import com.jaltatia.wearablecamera.update.TaskMessage;
import com.jaltatia.wearablecamera.update.UpdateHelper;
import com.jaltatia.wearablecamera.update.UpdateInfo;
import com.jaltatia.wearablecamera.update.UpdateManager;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.Logger;

import de.greenrobot.event.EventBus;

/**
 * 控制器，处理与下载相关的所有交互。
 */
public class UpdateDownloadController extends BaseUpdateController {

    public static final String TAG = UpdateDownloadController.class.getSimpleName();

    /**
     * Decides what a confirmed download does: true starts a new task (type 22), false sends the
     * download action (type 25). Read here and by WapDialogClickListener.
     */
    boolean pendingDownload;

    private UpdateHelper cameraController;
    private UpdateInfo updateInfo;
    private String downloadType;
    private int sessionId;
    /**
     * Set to 2, 4, 5 or 6 by the ObjectHolder handler for service states 1, 2, 5 and 4, and copied
     * straight from message.state on IntObjectHolder code 6. onClick branches on it.
     */
    private int downloadState;

    private TPAlertDialog dialog;
    private TPAlertDialog errorDialog;
    private ProgressBar progressBar;

    private String lastPath;
    private String lastDeviceId;
    /**
     * -1 means no known download task. isDownloadRequired and onClick treat any other value as an
     * existing task.
     */
    private long downloadId = -1;
    /**
     * True between onAttach and onDetach. The error and completion handlers skip dialogs and
     * presenter switches while it is false.
     */
    private boolean attached;

    public UpdateDownloadController(Context context, UpdateView view, UpdateInfo updateInfo) {
        super(null);
        this.params = new UpdateParams(context, view, updateInfo);
    }

    public UpdateDownloadController(UpdateParams params) {
        super(params);
    }

    // 展示下载进度条
    private void updateProgress(int state, int progress) {
        progressBar = params.device.getProgressBar();
        progressBar.setMax(100);
        progressBar.setProgress(progress);

        // The bar is always scaled to 100 before the text changes. State 0 shows the download
        // label with the package size and re-enables the button. State 2 shows the percentage, 4
        // and 5 show the paused text, and other states change only the bar.
        switch (state) {
            case 0:
                params.device.setStatusText(params.context.getString(R.string
                        .setting_update_download) + "（" + params.updateInfo.size + "）");
                params.device.setButtonEnabled(true);
                break;
            case 2:
                params.device.setStatusText(params.context.getString(R.string
                        .setting_update_downloading) + "（" + progress + "%）");
                break;
            case 4:
                params.device.setStatusText(params.context.getString(R.string
                        .setting_update_download_pause));
                break;
            case 5:
                params.device.setStatusText(params.context.getString(R.string
                        .setting_update_download_pause));
                break;
            default:
                break;
        }
    }

    // 保存下载状态
    private void saveDownloadState(long downloadId) {
        // -1 clears the recorded version, so isDownloadRequired later finds lastPath null and asks
        // for a new download. Any other id records the current version name. The device id is
        // copied and the record is saved through the helper in both cases.
        if (downloadId == -1) {
            this.updateInfo.taskId = downloadId;
            this.updateInfo.hwId = params.updateInfo.hwId;
            this.updateInfo.downloadVersionName = null;
        } else {
            this.updateInfo.taskId = downloadId;
            this.updateInfo.hwId = params.updateInfo.hwId;
            this.updateInfo.downloadVersionName = params.updateInfo.versionName;
        }
        cameraController.save(this.updateInfo);
    }

    /**
     * 根据下载任务id区分下载的是APP还是固件，未记录时返回当前的下载类型。
     */
    private String getDownloadType(long receiveDownloadId) {

        // Mode 0 is Context.MODE_PRIVATE. Ids are checked in the order app, camera, dock. For
        // example, id 12 stored under "camera" returns "firmware_cam", and an id stored under none
        // of the three keys falls back to the current downloadType.
        SharedPreferences sharedPreferences = params.context.getSharedPreferences
                ("downloadType", 0);
        if (sharedPreferences != null) {
            if (receiveDownloadId == sharedPreferences.getLong("app", -1)) {
                return "app";
            } else if (receiveDownloadId == sharedPreferences.getLong("camera", -1)) {
                return "firmware_cam";
            } else if (receiveDownloadId == sharedPreferences.getLong("dock", -1)) {
                return "firmware_dock";
            }
        }
        return downloadType;
    }

    // 判断是否需要下载
    private boolean isDownloadRequired() {
        // An app download is needed only when no task id is known. A firmware download is needed
        // unless the recorded device id and version both match the current record and a task id is
        // known. For example, device "A", version "1.2" and task 7 recorded, with the same values
        // now, gives false; a current version of "1.3" gives true.
        boolean down = true;
        if ("app".equals(downloadType)) {
            if (downloadId != -1) {
                down = false;
            }
        } else {
            if (lastPath == null || params.updateInfo.versionName == null) {
                down = true;
            } else {
                boolean isSame = params.updateInfo.hwId.equals(lastDeviceId)
                        && params.updateInfo.versionName.equals(lastPath);
                if (isSame && downloadId != -1) {
                    down = false;
                }
            }
        }
        return down;
    }

    // “下载”按钮点击处理
    /**
     * 下载按钮点击事件：
     * 1.检测外部存储是否已挂载，未挂载时不做处理
     * 2.先检测是否连接了设备，然后检测wifi是否连接，接着检测网络连接是否存在，弹出对应对话框
     * 3.如果wifi已连接，直接开始下载。
     */
    private void showDownloadDialog() {
        boolean mExternalStorageExist = Environment
                .getExternalStorageState()
                .equals(
                        android.os.Environment.MEDIA_MOUNTED);

        if (mExternalStorageExist) {
            boolean deviceConnected = params.device.isDeviceOnline();
            // 对话框类型：0 已连接设备，1 无网络，2 非wifi网络
            int dialogType = 0;
            // Only an offline device on wifi downloads at once. Other networks get the
            // confirmation dialog (type 2), no network gets a notice (type 1), and an online
            // device gets type 0.
            if (!deviceConnected) {
                if (CommonUtils.isWifiConnected(params.context)) {
                    if (pendingDownload) {
                        startDownload();
                    } else {
                        sendDownloadAction();
                    }
                    return;
                }
                dialogType = CommonUtils.isNetworkConnected(params.context)
                        ? 2 : 1;
            }

            // The dialog is rebuilt for the current network type unless one is still showing.
            if (dialog == null || !dialog.isShowing()) {
                switch (dialogType) {
                    case 1:
                        dialog = new TPAlertDialog(params.context,
                                0,
                                0)
                                .setMessageRes(R.string
                                        .setting_dialog_msg_download_no_network)
                                .setFirstButtonTextRes(R.string
                                        .setting_dialog_btn_positive);
                        break;
                    case 2:
                        dialog = new TPAlertDialog(params.context, 0)
                                .setMessageRes(R.string
                                        .setting_dialog_msg_download_in_wap)
                                .setSecondButtonTextRes(R.string
                                        .setting_dialog_btn_positive)
                                .setFirstButtonTextRes(R.string
                                        .setting_dialog_btn_negative)
                                .setSecondButtonListener(new WapDialogClickListener
                                        (this));
                        break;
                    default:
                        dialog = new TPAlertDialog(params.context,
                                0,
                                0)
                                .setMessageRes(R.string
                                        .setting_dialog_msg_break_camera_connection)
                                .setFirstButtonTextRes(R.string
                                        .setting_dialog_btn_positive);
                        break;
                }
            }

            // Also reached when an earlier dialog is still showing; in that case nothing new
            // appears.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Runs on attach and on every click, so decisions use the values saved in updateInfo,
     * including ids written by event handlers since attach.
     */
    private void restoreDownloadState() {
        downloadId = updateInfo.taskId;
        lastDeviceId = updateInfo.hwId;
        lastPath = updateInfo.downloadVersionName;
    }

    // 触发开始下载的action
    final void startDownload() {
        // Nothing is sent when the record has no appUrl. The button stays disabled until an event
        // re-enables it, such as state 0 in updateProgress or a service progress message.
        if (null != params.updateInfo.appUrl) {
            params.device.setButtonEnabled(false);
            String tag = TAG;
            Logger.flush();
            UpdateManager manager = cameraController.manager;
            TaskMessage task = new TaskMessage();
            task.arg = sessionId;
            task.info = updateInfo;
            task.type = 22;
            manager.handler.dispatchRequest(task);
        }
    }

    // Removes the task; the service reports it as type 29, and a fresh download follows.
    private void sendRemoveCommand() {
        UpdateManager manager = cameraController.manager;
        TaskMessage task = new TaskMessage();
        task.arg = sessionId;
        task.info = updateInfo;
        task.type = 24;
        manager.handler.dispatchRequest(task);
    }

    @Override
    public final void onAttach() {
        // The session id tags every request and filters IntObjectHolder replies. Registration
        // comes before the type 27 request, so the controller is subscribed before replies for
        // this session are posted.
        cameraController = WearableCameraApplication.getInstance().getDeviceManager();
        sessionId = WearableCameraApplication.getInstance().nextRequestId();
        EventBus.getDefault().register(this);
        UpdateManager manager = cameraController.manager;
        TaskMessage task = new TaskMessage();
        task.arg = sessionId;
        task.type = 27;
        manager.handler.dispatchRequest(task);
        // This is the same object as params.updateInfo, so saveDownloadState and reply code 8
        // write into the record the screen shares.
        updateInfo = params.updateInfo;
        downloadType = params.updateInfo.updateType;

        attached = true;
        restoreDownloadState();
    }

    @Override
    public final void onDetach() {
        // The type 26 request reuses the session id from onAttach, so onAttach must have run
        // first.
        attached = false;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        EventBus.getDefault().unregister(this);
        UpdateManager manager = cameraController.manager;
        TaskMessage task = new TaskMessage();
        task.arg = sessionId;
        task.type = 26;
        manager.handler.dispatchRequest(task);
    }

    public final void sendDownloadAction() {
        UpdateManager manager = cameraController.manager;
        TaskMessage task = new TaskMessage();
        task.arg = sessionId;
        task.info = updateInfo;
        task.type = 25;
        manager.handler.dispatchRequest(task);
    }

    @Override
    public void onClick(View v) {
        int action = v.getId();

        if (action == R.id.setting_update_button) {
            // Branches: if a download is required and a task id is known, the task is removed. If
            // it is required and no id is known, a new download goes through the dialog. If it is
            // not required and a task exists, the action depends on downloadState.
            restoreDownloadState();
            if (isDownloadRequired()) {
                // A download is required but a task id is known, so that task is removed first and
                // a fresh download follows.
                if (downloadId != -1) {
                    sendRemoveCommand();
                } else {
                    pendingDownload = true;
                    showDownloadDialog();
                }
            } else if (downloadId != -1) {
                switch (downloadState) {
                    case 2: {
                        // 下载中，发送暂停
                        UpdateManager manager = cameraController.manager;
                        TaskMessage task = new TaskMessage();
                        task.arg = sessionId;
                        task.info = updateInfo;
                        task.type = 23;
                        manager.handler.dispatchRequest(task);
                        break;
                    }
                    // States 4 and 5 clear pendingDownload, so a confirmed dialog sends type 25
                    // with the current record instead of starting a new task. Unlisted states
                    // remove the task.
                    case 4:
                        pendingDownload = false;
                        showDownloadDialog();
                        break;
                    case 5:
                        pendingDownload = false;
                        showDownloadDialog();
                        break;
                    default:
                        sendRemoveCommand();
                        String tag = TAG;
                        Logger.flush();
                        break;
                }
            } else {
                pendingDownload = true;
                showDownloadDialog();
            }
        }
    }

    public void onEventMainThread(ObjectHolder evt) {
        // Unlike the IntObjectHolder handler, there is no session check here. Service states 3 and
        // 6 leave downloadState unchanged.
        ServiceMessage message = (ServiceMessage) evt.value;
        switch (message.state) {
            case 2:
                downloadState = 4;
                params.device.setStatusText(params.context.getString(R.string
                        .setting_update_download_pause));
                break;
            case 3:
                params.device.setStatusText(params.context.getString(R.string
                        .setting_update_download_stopping));
                break;
            case 1:
                downloadState = 2;
                ServiceMessage msg = (ServiceMessage) evt.value;
                progressBar = params.device.getProgressBar();
                progressBar.setMax(100);
                progressBar.setProgress(msg.progress);

                // The task id is saved to the record and also stored under "app", "dock" or
                // otherwise "camera". getDownloadType later reads these keys to tie events to a
                // type.
                saveDownloadState(msg.taskIdLong);
                long receiveDownloadId = msg.taskIdLong;
                String downloadType = this.downloadType;
                SharedPreferences sp = params.context.getSharedPreferences("downloadType", 0);
                SharedPreferences.Editor edit = sp.edit();
                if ("app".equals(downloadType)) {
                    edit.putLong("app", receiveDownloadId);
                } else if ("firmware_dock".equals(downloadType)) {
                    edit.putLong("dock", receiveDownloadId);
                } else {
                    edit.putLong("camera", receiveDownloadId);
                }
                edit.commit();
                params.device.setStatusText(params.context.getString(R.string
                        .setting_update_downloading) + "（" + msg.progress + "%）");
                break;
            case 5:
                downloadState = 5;
                // Error -2 shows the paused text and, only while attached, one reused
                // network-error dialog. Error -4 shows only a toast. Other codes change only
                // downloadState.
                if (message.errorCode == -2) {
                    params.device.setStatusText(params.context.getString(R.string
                            .setting_update_download_pause));
                    if (attached) {
                        if (errorDialog == null) {
                            errorDialog = new TPAlertDialog(params.context, 0)
                                    .setMessageRes(R.string
                                            .setting_dialog_msg_download_network_error)
                                    .setSecondButtonTextRes(R.string.setting_dialog_btn_positive)
                                    .setFirstButtonTextRes(R.string.setting_dialog_btn_negative);
                        }
                        if (!errorDialog.isShowing()) {
                            errorDialog.show();
                        }
                    }
                } else if (message.errorCode == -4) {
                    ToastUtils.showResId(R.string.path_not_right);
                }
                break;
            case 6:
                String receiveDownloadType = getDownloadType(message.taskIdLong);
                // Progress for another type's task is ignored. A null type counts as a match; it
                // occurs only when downloadType itself is null.
                boolean cond = receiveDownloadType == null || receiveDownloadType.equals(this.downloadType);
                if (cond) {
                    params.device.setStatusText(params.context.getString(R.string
                            .setting_update_downloading) + "（" + message.progress + "%）");
                    params.device.setButtonEnabled(true);
                    progressBar = params.device.getProgressBar();
                    progressBar.setProgress(message.progress);
                }
                break;
            case 4:
                downloadState = 6;
                // Completion applies only when the task id maps to this controller's type.
                // downloadId is reset so that the next click sees no task. While attached, an app
                // moves to presenter 2, and firmware moves to presenter 2 if the device is online
                // or 1 if it is not.
                if (getDownloadType(message.taskIdLong).equals(this.downloadType)) {
                    params.device.showProgress();
                    downloadId = -1;
                    if (attached) {
                        String tag = TAG;
                        Logger.flush();
                        if ("app".equals(this.downloadType)) {
                            params.device.setButtonEnabled(true);
                            params.device.switchPresenter(2);
                        } else if ("firmware_cam".equals(this.downloadType) || "firmware_dock"
                                .equals(this.downloadType)) {
                            params.device.setButtonEnabled(true);
                            if (params.device.isDeviceOnline()) {
                                params.device.switchPresenter(2);
                            } else {
                                params.device.switchPresenter(1);
                            }
                        }
                    }
                }
                break;
        }
    }

    // 下载模块收到的消息处理。
    public void onEventMainThread(IntObjectHolder evt) {
        int code = evt.code;
        ServiceMessage message = (ServiceMessage) evt.data;
        // Replies tagged with any other session id are ignored.
        if (message.taskId == sessionId) {
            switch (code) {
                case 8:
                    // 记录下载任务的id，用于下次处理。
                    downloadId = message.taskIdLong;
                    // Also written into updateInfo, so restoreDownloadState on the next click
                    // keeps this id.
                    updateInfo.taskId = downloadId;
                    break;
                case 6:
                    // 根据下载任务信息，更新显示。
                    downloadState = message.state;
                    updateProgress(message.state, message.progress);
                    break;
                case 9:
                    // 检查是否需要下载，更新显示或查询下载任务。
                    if (isDownloadRequired()) {
                        updateProgress(0, 0);
                    } else {
                        if (downloadId != -1) {
                            UpdateManager manager = cameraController.manager;
                            TaskMessage task = new TaskMessage();
                            task.arg = sessionId;
                            task.info = updateInfo;
                            task.type = 21;
                            manager.handler.dispatchRequest(task);
                        } else {
                            updateProgress(0, 0);
                        }
                    }
                    break;
                case 10:
                    // 重置下载信息，重新下载。
                    saveDownloadState(-1);
                    pendingDownload = true;
                    showDownloadDialog();
                    break;
            }
        }
    }
}
