/*
 * Starts version checks and reports their results through the UpdateManager's dispatcher.
 * startChecks takes a fresh device snapshot into deviceInfo and starts UpdateCheckThreads. Each
 * thread reports back through sendResult, which attaches whatever snapshot is current at that
 * moment. checkUpdates answers from saved records without any request. compareVersions is the
 * version ordering used by isNewer here and by UpdateStatusChecker.
 */
package com.jaltatia.wearablecamera.update;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.LatestDevInfo;
import com.jaltatia.wearablecamera.db.DeviceSelector;
import com.jaltatia.wearablecamera.utils.CommonUtils;

import java.math.BigInteger;

/**
 * 检测信息是否跟新的对象
 */

public class UpdateChecker {

    static final String TAG = UpdateChecker.class.getSimpleName();
    /**
     * Written by startChecks on the caller's thread and read by the check threads and by
     * sendResult. A later startChecks can therefore change the snapshot that an earlier thread
     * reports.
     */
    LatestDevInfo deviceInfo;
    UpdateManager manager;

    public UpdateChecker(UpdateManager manager) {
        this.manager = manager;
    }

    /**
     * 发送更新信息的 异步返回
     */
    final void sendResult(int hardwareType, boolean newerVersion, UpdateInfo upgradeInfo) {
        ServiceMessage msg = new ServiceMessage();
        msg.result = hardwareType;
        msg.flag = newerVersion;
        msg.hardware = deviceInfo;
        msg.info = upgradeInfo;
        // Type 2 marks a single check result; result holds the hardware type 1, 2 or 3 that the
        // thread ran.
        msg.type = 2;
        manager.handler.dispatchResult(msg);
    }

    /**
     * 硬件是否是新版本
     *
     * @param upgradeInfo 当前
     * @param info        新的
     */
    static boolean isNewer(UpdateInfo upgradeInfo, DevInfo info) {
        // 待更新版本号不为空
        // 且设备信息不为空
        // 新的软件版本号不为空
        // 且 当前待更新信息中的硬件id和新的硬件信息的id是一致
        // 且 设备当前版本号 < 待更新版本号
        return upgradeInfo.versionName != null && info != null && info.swVersion != null && upgradeInfo.hwId.equals(info.hwId) && compareVersions(info.swVersion, upgradeInfo.versionName) < 0;
    }

    /**
     * 按点分段比较版本号，数字段按数值比较
     */
    static int compareVersions(String a, String b) {
        // Splits on a literal dot; a null argument throws NullPointerException, so isNewer checks
        // both versions for null first.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // Runs to the longer length and treats missing segments as "0", so "1.2" against "1.2.0"
        // compares 0 with 0 in the last round and returns 0.
        for (int k = 0; k < Math.max(pa.length, pb.length); k++) {
            String x = k < pa.length ? pa[k] : "0";
            String y = k < pb.length ? pb[k] : "0";
            int c;
            // Digit-only segments compare by value through BigInteger, so "1.10" is above "1.9",
            // and "007" equals "7" with no overflow for long segments. Other segments compare as
            // text; for example "2a" against "10" is positive because '2' sorts after '1'.
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = new BigInteger(x).compareTo(new BigInteger(y));
            } else {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * 进行升级检测
     * 检测app、设备（相机，基站）是否是新版本
     */
    public final void checkUpdates() {
        LatestDevInfo i = DeviceSelector.selectDevices(WearableCameraApplication.getInstance().getUserSession());
        UpdateInfo info = manager.getByHwId("app");
        ServiceMessage msg = new ServiceMessage();
        boolean check[] = new boolean[3];
        // The app flag compares the installed version code with the saved record only.
        check[0] = CommonUtils.getVersionCode(WearableCameraApplication.getInstance()) < info.versionCode;
        if (i.camera != null && i.camera.hwId != null) {
            UpdateInfo cInfo = manager.getByHwId(i.camera.hwId);
            if (isNewer(cInfo, i.camera)) {
                check[1] = true;
            }
        }
        if (i.dock != null && i.dock.hwId != null) {
            UpdateInfo dInfo = manager.getByHwId(i.dock.hwId);
            if (isNewer(dInfo, i.dock)) {
                check[2] = true;
            }
        }
        msg.flags = check;
        msg.hardware = i;
        // Type 3 carries three flags in the order app, camera, dock, together with the device
        // snapshot.
        msg.type = 3;
        manager.handler.dispatchResult(msg);
    }

    /**
     * 检测起始
     */
    public final void startChecks(TaskMessage msg) {
        // Refreshed before any thread starts, so the camera and dock branches see the current
        // devices.
        deviceInfo = DeviceSelector.selectDevices(WearableCameraApplication.getInstance().getUserSession());

        // 根据状态 value 分发
        switch (msg.value) {
            case 1:
                Thread th1 = new UpdateCheckThread(this, 1);
                th1.start();
                return;
            case 2:
                Thread th2 = new UpdateCheckThread(this, 2);
                th2.start();
                return;
            case 3:
                Thread th3 = new UpdateCheckThread(this, 3);
                th3.start();
                return;
            // Value 4 starts all three checks at once; each result arrives separately and in no
            // fixed order. Values other than 1 to 4 start nothing.
            case 4:
                th1 = new UpdateCheckThread(this, 1);
                th2 = new UpdateCheckThread(this, 2);
                th3 = new UpdateCheckThread(this, 3);
                th1.start();
                th2.start();
                th3.start();
            default:
                break;
        }

    }
}
