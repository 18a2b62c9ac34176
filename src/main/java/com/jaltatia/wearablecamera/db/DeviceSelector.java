/*
 * Reads the devices linked to the session's user through the content provider and picks the most
 * recently updated smart charger and camera from them. queryDevices turns each joined
 * user_device/device row into a DevInfo, newest update first. selectDevices then scans that list
 * once and fills the dock and camera slots of LatestDevInfo.
 */
package com.jaltatia.wearablecamera.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.jaltatia.wearablecamera.app.UserInfo;
import com.jaltatia.wearablecamera.app.UserSession;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.DeviceType;
import com.jaltatia.wearablecamera.core.beans.LatestDevInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceSelector {

    private static final String TAG = DeviceSelector.class.getSimpleName();

    /**
     * The list is in descending update order, so the first match of each kind wins. Example:
     * charger A (updated 300), camera B (200) and charger C (100) give dock A and camera B, and
     * the loop stops at B without reading C. Either slot stays null if no device of that kind
     * exists, and both are null for an empty list.
     */
    public static LatestDevInfo selectDevices(UserSession userSession) {
        LatestDevInfo devInfo = new LatestDevInfo();
        List<DevInfo> dbDeviceList = queryDevices(userSession);
        for (DevInfo dbDev : dbDeviceList) {
            if (dbDev.isSmartCharger() && devInfo.dock == null) {
                devInfo.dock = dbDev;
            } else if ((dbDev.isCameraTcp() || dbDev.isCameraHttp()) && devInfo.camera == null) {
                devInfo.camera = dbDev;
            }
            if (devInfo.camera != null && devInfo.dock != null) {
                break;
            }
        }
        return devInfo;
    }

    private static List<DevInfo> queryDevices(UserSession userSession) {
        List<DevInfo> devices = new ArrayList<>();
        // A null session yields an empty list without touching the provider.
        if (userSession != null) {
            UserInfo userInfo = userSession.getUserInfo();
            final ContentResolver contentResolver = WearableCameraApplication.getInstance().getContentResolver();
            final Uri userDevicesUri = UserContract.buildUserDevicesUri(userInfo.userId);
            Cursor cursor = null;
            try {
                // Queries the USER_DEVS URI, which the provider answers with user_device LEFT
                // OUTER JOIN device; updated is the device table's column, since user_device has
                // none.
                cursor = contentResolver.query(userDevicesUri, null, null, null, "updated desc ");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            DevInfo devInfo = new DevInfo();
                            devInfo.ssid = cursor.getString(cursor.getColumnIndex("device_ssid"));
                            devInfo.deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
                            devInfo.btMac = cursor.getString(cursor.getColumnIndex("device_bt_addr"));
                            // A row with no device_type (no device row) is skipped. Otherwise
                            // device_type must hold the name of a DeviceType constant; valueOf
                            // throws otherwise.
                            String deviceType = cursor.getString(cursor.getColumnIndex("device_type"));
                            if (deviceType == null) {
                                // Inside a do-while, continue jumps to the moveToNext condition,
                                // so the loop goes on to the next row rather than repeating this
                                // one.
                                continue;
                            }
                            devInfo.type = DeviceType.valueOf(deviceType);
                            devInfo.setWlanMac(cursor.getString(cursor.getColumnIndex("device_wlan_mac")));
                            devInfo.updatedTime = cursor.getLong(cursor.getColumnIndex("updated"));
                            devInfo.swVersion = cursor.getString(cursor.getColumnIndex("device_software_version"));
                            devInfo.name = cursor.getString(cursor.getColumnIndex("device_name"));
                            devInfo.description = cursor.getString(cursor.getColumnIndex("device_description"));
                            devInfo.productId = cursor.getInt(cursor.getColumnIndex("device_product_id"));
                            devInfo.hwId = cursor.getString(cursor.getColumnIndex("device_hardware_id"));
                            devInfo.hwVersion = cursor.getString(cursor.getColumnIndex("device_hardware_version"));
                            devices.add(devInfo);
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                // Closing in finally releases the cursor even when valueOf or a column read throws
                // partway through the loop.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return devices;
    }
}
