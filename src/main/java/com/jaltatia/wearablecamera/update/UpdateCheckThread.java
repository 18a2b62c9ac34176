/*
 * Checks for newer versions of the app, the camera firmware or the dock firmware on its own
 * thread; the type passed to the constructor chooses which. Type 1 is the app, 2 the camera and 3
 * the dock; any other type does nothing. Each branch asks a remote service, copies the reply into
 * the UpdateInfo record held by the checker's UpdateManager and saves it. It then decides whether
 * an update is needed and ends by calling checker.sendResult with its type. The camera and dock
 * branches read devices from checker.deviceInfo, which UpdateChecker.startChecks fills before
 * starting the thread.
 */
package com.jaltatia.wearablecamera.update;

import android.content.Context;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.HttpUtils;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * app、设备（相机，基站）是否是最近版本检测的线程
 */

public final class UpdateCheckThread extends Thread {

    /**
     * App version check URL (JSON POST). The system property "wearablecamera.update.app.url"
     * replaces it.
     */
    public static String appCheckUrl = System.getProperty("wearablecamera.update.app.url", "https://update.example");

    /**
     * Firmware check URL (GET, query appended). The system property
     * "wearablecamera.update.firmware.url" replaces it.
     */
    public static String firmwareCheckUrl = System.getProperty("wearablecamera.update.firmware.url",
            "http://firmware.example/MobileSystemUpdate/FirmwareUpdate/Systemupdate.aspx");

    /**
     * Supplies the UpdateManager used to load and save records, the device snapshot, and the
     * sendResult path back to the dispatcher.
     */
    final UpdateChecker checker;

    private int type;


    public UpdateCheckThread(UpdateChecker checker, int type) {
        this.checker = checker;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (type) {
            case 1:
                /**
                 * app升级检测
                 * 判断本地安装的app版本是否小于返回的版本 来判断是否需要更新
                 */
                boolean needUpdate = false;
                // Loaded before the request so a failure anywhere in the try block still has a
                // record to mark with error code -1 and send back.
                UpdateInfo s = checker.manager.getByHwId("app");
                try {
                    Context context = WearableCameraApplication.getInstance();
                    JSONObject params = new JSONObject();
                    params.put("appPackageName", context.getPackageName());
                    JSONObject jsonObject = new JSONObject();
                    // The body is
                    // {"method":"getNewestAppVersion","params":{"appPackageName":<package>}},
                    // posted as JSON text.
                    jsonObject.put("method", "getNewestAppVersion").put("params", params);
                    String result = HttpUtils.httpPost(appCheckUrl, jsonObject.toString(), context);
                    String message = "---app result: " + result;
                    Logger.flush();
                    JSONObject appInfo = new JSONObject(result);
                    String versionName;
                    UpdateInfo info = checker.manager.getByHwId("app");
                    info.errorCode = appInfo.getInt("error_code");
                    info.hwId = "app";
                    info.updateType = "app";
                    // A non-zero error_code is turned into an exception, so the catch block marks
                    // the record held in s with -1 and needUpdate stays false.
                    if (info.errorCode != 0) {
                        throw new IllegalArgumentException();
                    }
                    if (info.errorCode == 0) {
                        JSONObject nodes = appInfo.getJSONObject("result");
                        info.versionCode = nodes.getInt("versionCode");
                        versionName = nodes.getString("versionName");
                        info.versionName = versionName;
                        info.appUrl = nodes.getString("appUrl");
                        String size = nodes.getString("size");
                        // A size without "M", "G" or "KB" is taken as a byte count. For example,
                        // "2097152" is divided by 1024 to 2048 and passed to
                        // CommonUtils.formatSize. A non-numeric size without those markers throws
                        // NumberFormatException and fails the whole check.
                        if (!size.contains("M") && !size.contains("G") && !size.contains("KB")) {
                            info.size = CommonUtils.formatSize(Long.parseLong(size) / 1024L);
                        } else {
                            info.size = size;
                        }
                        Calendar calendar = Calendar.getInstance();
                        info.hwId = "app";
                        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH
                        // counts from 0, hence the +1, and the result is year.month.day without
                        // zero padding. It records when the check ran, not a date sent by the
                        // server.
                        info.updateDate = String.format("%d.%d.%d", Integer.valueOf(calendar.get(1)),
                                Integer.valueOf(calendar.get(2) + 1), Integer.valueOf(calendar.get(5)));
                        info.versionLog = nodes.getString("versionLog");
                        checker.manager.save(info);
                    }
                    // From here s refers to the record just saved, so a later exception marks that
                    // one.
                    s = info;
                    // 当返回的 最近的版本信息有效
                    // 而且 当前安装本地的版本 小于 返回的最近版本（本地数据库保存的是最近版本的数据）
                    // 则需要更新
                    if (info.versionCode != 0 && CommonUtils.getVersionCode(WearableCameraApplication.getInstance()) < info.versionCode) {
                        needUpdate = true;
                    }
                } catch (Exception exception) {
                    s.errorCode = -1;
                    exception.printStackTrace();
                }
                // Sent on success and failure alike; on failure needUpdate is false and the record
                // carries -1.
                checker.sendResult(1, needUpdate, s);
                break;
            case 2:
                /**
                 * 相机信息检测
                 */
                needUpdate = false;

                // 相机存在时 加载并更新对应的 UpdateInfo
                // 否则 返回一个空的默认的 UpdateInfo
                DevInfo c = checker.deviceInfo.camera;
                UpdateInfo cInfo = new UpdateInfo();
                // With no camera in the snapshot, the branch makes no request and sends a fresh
                // UpdateInfo with needUpdate false.
                if (c != null) {
                    cInfo = checker.manager.getByHwId(c.hwId);
                    try {
                        // Hardware id and version are appended unencoded, and lan is fixed to CN.
                        String result = HttpUtils.httpGet(firmwareCheckUrl + "?hardwareId=" +
                                c.hwId + "&sysVersion=" + c.swVersion + "&lan=CN");
                        String message = "------cam: " + result;
                        Logger.flush();
                        // The reply is pipe-separated; the pattern uses a character class because
                        // a bare | is regex alternation. Fields used are 0 error code, 1 update
                        // date, 2 version name, 4 size, 5 download URL and 6 change log; field 3
                        // is not read. On the success path, a reply with fewer than seven fields
                        // throws and is marked -1.
                        String[] items = result.split("[|]");
                        UpdateInfo info = checker.manager.getByHwId(c.hwId);

                        info.errorCode = Integer.parseInt(items[0]);
                        info.hwId = c.hwId;
                        // Records the version the device was running when it was checked.
                        info.lastVersion = c.swVersion;
                        info.updateType = "firmware_cam";

                        if (info.errorCode == 0) {
                            String version = items[2];
                            info.versionName = version;
                            info.updateDate = items[1];
                            String size = items[4];
                            if (!size.contains("M") && !size.contains("G") && !size.contains("KB")) {
                                info.size = CommonUtils.formatSize(Long.parseLong(size) / 1024L);
                            } else {
                                info.size = size;
                            }
                            info.appUrl = items[5];
                            // Only leading and trailing whitespace is stripped from the camera
                            // URL, whereas the dock branch removes every space.
                            info.appUrl = info.appUrl.trim();
                            info.versionLog = items[6];
                            // HTML line breaks in the change log become newline characters.
                            info.versionLog = info.versionLog.replace("<br>", "\n");
                        } else if (info.errorCode == 104) {
                            // For code 104 the version name is cleared, so isNewer returns false
                            // for this record.
                            info.versionName = null;
                        }
                        checker.manager.save(info);
                        cInfo = info;
                        // Uses UpdateChecker.isNewer, which also requires the record's hardware id
                        // to match the device's.
                        needUpdate = UpdateChecker.isNewer(cInfo, c);
                    } catch (Exception exception) {
                        // Unless the assignment after save has already run, cInfo is still the
                        // record loaded before the request, and that record gets -1.
                        cInfo.errorCode = -1;
                        exception.printStackTrace();
                    }
                }
                checker.sendResult(2, needUpdate, cInfo);
                break;
            case 3:
                /**
                 * 基站信息检测
                 */
                needUpdate = false;


                // 基站存在时 加载并更新对应的 UpdateInfo
                // 否则 返回一个空的默认的 UpdateInfo
                DevInfo d = checker.deviceInfo.dock;
                UpdateInfo dInfo = new UpdateInfo();
                if (d != null) {
                    dInfo = checker.manager.getByHwId(d.hwId);
                    try {
                        String result = HttpUtils.httpGet(firmwareCheckUrl + "?hardwareId=" +
                                d.hwId + "&sysVersion=" + d.swVersion + "&lan=CN");
                        String[] items = result.split("[|]");
                        String message = "------dock: " + result;
                        Logger.flush();
                        UpdateInfo info = checker.manager.getByHwId(d.hwId);
                        info.errorCode = Integer.parseInt(items[0]);
                        info.lastVersion = d.swVersion;
                        info.hwId = d.hwId;
                        info.updateType = "firmware_dock";
                        if (info.errorCode == 0) {
                            String version = items[2];
                            info.versionName = version;
                            info.updateDate = items[1];
                            String size = items[4];
                            if (!size.contains("M") && !size.contains("G") && !size.contains("KB")) {
                                info.size = CommonUtils.formatSize(Long.parseLong(size) / 1024L);
                            } else {
                                info.size = size;
                            }
                            info.appUrl = items[5];
                            // Removes every space in the URL, inner ones included.
                            info.appUrl = info.appUrl.replace(" ", "");
                            info.versionLog = items[6];
                            info.versionLog = info.versionLog.replace("<br>", "\n");
                        } else if (info.errorCode == 104) {
                            info.versionName = null;
                        }
                        checker.manager.save(info);
                        dInfo = info;
                        needUpdate = UpdateChecker.isNewer(dInfo, d);
                    } catch (Exception exception) {
                        dInfo.errorCode = -1;
                        exception.printStackTrace();
                    }
                }
                checker.sendResult(3, needUpdate, dInfo);
                break;
            default:
                break;
        }

    }
}
