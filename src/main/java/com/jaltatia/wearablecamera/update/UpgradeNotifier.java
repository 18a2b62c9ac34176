/*
 * Runs update downloads through the device's downloader and reports the outcome as ServiceMessages
 * on the UpdateManager's dispatcher. sendInstalled sends a type 31 reply carrying downloadFile's
 * status as its error code. sendVersionCheck sends a type 32 reply through sendResult: -1 on
 * failure, or 0 together with the download status on success.
 */
package com.jaltatia.wearablecamera.update;

/**
 * 下载状态 通知器
 */

public class UpgradeNotifier {

    protected static final String TAG = UpgradeNotifier.class.getSimpleName();

    private UpdateManager manager;

    public UpgradeNotifier(UpdateManager manager) {
        this.manager = manager;
    }

    /**
     * 下载通知
     */
    private void sendResult(int errorCode, int status, int id) {
        ServiceMessage reply = new ServiceMessage();
        reply.errorCode = errorCode;
        // The download status is carried in the retries field.
        reply.retries = status;
        reply.taskId = id;
        reply.type = 32;
        manager.handler.dispatchResult(reply);
    }


    public final void sendInstalled(TaskMessage msg) {
        UpdateInfo info = msg.info;
        int status = manager.device.getDownloader().downloadFile(info.downloadedFilePath, info.appUrl);
        ServiceMessage reply = new ServiceMessage();
        reply.errorCode = status;
        reply.taskId = msg.arg;
        reply.type = 31;
        manager.handler.dispatchResult(reply);
    }

    /**
     * 开始下载检测
     */
    public final void sendVersionCheck(TaskMessage msg) {
        UpdateInfo info = msg.info;
        int status = manager.device.getDownloader().downloadWithProcessor(info.downloadedFilePath, info.appUrl);
        // A -1 status is reported as failure at once. Any other status still needs
        // waitForConnection to succeed before success is sent.
        if (status == -1) {
            sendResult(-1, 0, msg.arg);
        } else {
            if (!manager.device.getDownloader().waitForConnection()) {
                sendResult(-1, 0, msg.arg);
            } else {
                sendResult(0, status, msg.arg);
            }
        }
    }


}
