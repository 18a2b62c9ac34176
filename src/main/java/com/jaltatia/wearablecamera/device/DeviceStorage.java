/*
 * Keeps a device cache keyed by deviceId beside the rows reached through the application's
 * ContentResolver: a device table under DeviceContract.DEVICE_URI and a per-user device list under
 * UserContract. saveDevice inserts a new device, or calls updateDevice when a row with that
 * device_id exists. loadDevices merges the current user's stored rows into the cache and returns
 * the cache as a list. deleteDevice drops the cache entry and the device row, while markAllOffline
 * touches only the cache.
 */
package com.jaltatia.wearablecamera.device;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.app.UserSession;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.DeviceType;
import com.jaltatia.wearablecamera.db.DeviceContract;
import com.jaltatia.wearablecamera.db.UserContract;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 封装对ContentProvider的读取操作
 * 
 */
public class DeviceStorage {
    private static final String TAG = DeviceStorage.class.getSimpleName();

    /**
     * Maps deviceId to DevInfo; LinkedHashMap keeps first-insert order, and putting an existing
     * key keeps its place, so that order is what loadDevices returns.
     */
    Map devices = new LinkedHashMap();

    /**
     * Changes only the cached objects; nothing is written to the provider.
     */
    public final void markAllOffline() {
        Iterator iterator = this.devices.values().iterator();
        while (iterator.hasNext()) {
            ((DevInfo) iterator.next()).connected = false;
        }
    }

    /**
     * 保存DevInfo
     */
    public final boolean saveDevice(DevInfo devInfo) {
        // The cache is updated before the session check, so the device stays cached even when
        // false is returned for a missing session.
        this.devices.put(devInfo.deviceId, devInfo);
        UserSession userContext = WearableCameraApplication.getInstance().getUserSession();

        if (null == userContext) {
            Logger.error(TAG, "userContext == null");
            return false;
        }

        boolean result = true;

        Cursor cursor = query2(DeviceContract.DEVICE_URI, null,
                "device_id=?",
                new String[] { devInfo.deviceId }, null);
        try {
            // An existing row means an update, and success then needs at least one row changed.
            if (null != cursor && cursor.moveToFirst()) {
                int count = updateDevice(devInfo);
                result = count > 0;
            } else {
                try {
                    // add to DEVICE_URI..
                    Uri uri = DeviceContract.DEVICE_URI;

                    // Only identity fields and timestamps go in on insert; name, description, ids
                    // and versions reach the table through a later updateDevice.
                    ContentValues values = new ContentValues();
                    values.put("device_id", devInfo.deviceId);
                    values.put("device_type", devInfo.type.name());
                    values.put("device_ssid", devInfo.ssid);
                    values.put("device_wlan_mac", devInfo.getWlanMac());
                    values.put("device_bt_addr", devInfo.btMac);

                    long now = System.currentTimeMillis();
                    values.put("last_conn_time", now);
                    values.put("updated", now);
                    insert2(uri, values);

                    // add to user table
                    values = new ContentValues();
                    String userId = userContext.getUserInfo().userId;
                    values.put("user_id", userId);
                    values.put("device_id", devInfo.deviceId);
                    uri = UserContract.buildUserDevicesUri(userId);
                    insert2(uri, values);
                } catch (Exception e) {
                    Logger.error(TAG, "exception while adding device", e);
                    result = false;
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 删除设备
     */
    public final int deleteDevice(DevInfo devInfo) {
        // The provider delete below matches rows by device_id, and its row count is returned, 0
        // when nothing matched.
        if (this.devices.containsKey(devInfo.deviceId)) {
            this.devices.remove(devInfo.deviceId);
        }
        
        int rowLines = 0;
        Uri uri = DeviceContract.DEVICE_URI;
        String selection = "device_id=?";
        String[] selectionArgs = new String[] { devInfo.deviceId };
        
        rowLines = WearableCameraApplication.getInstance().getContentResolver()
                .delete(uri, selection, selectionArgs);
        return rowLines;
    }

    /**
     * 读取当前用户所有添加设备
     */
    public final List loadDevices() {
        final UserSession userSession = WearableCameraApplication.getInstance().getUserSession();
        final String userId = userSession.getUserInfo().userId;
        Uri uri = UserContract.buildUserDevicesUri(userId);
        // Rows come newest last_conn_time first.
        Cursor cursor = query2(uri, null, null, null, "last_conn_time desc ");

        try {
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    DevInfo device = new DevInfo();
                    device.ssid = cursor.getString(cursor
                            .getColumnIndex("device_ssid"));
                    device.deviceId = cursor.getString(cursor
                            .getColumnIndex("device_id"));
                    device.btMac = cursor.getString(cursor
                            .getColumnIndex("device_bt_addr"));
                    // Stored as DeviceType.name() in save and update, so valueOf reads it back. An
                    // unknown name throws; a row with no device_type (no device row) is skipped.
                    String deviceType = cursor.getString(cursor
                            .getColumnIndex("device_type"));
                    if (deviceType == null) {
                        continue;
                    }
                    device.type = DeviceType.valueOf(deviceType);
                    device.setWlanMac(cursor.getString(cursor
                            .getColumnIndex("device_wlan_mac")));
                    device.updatedTime = cursor.getLong(cursor
                            .getColumnIndex("updated"));
                    device.swVersion = cursor.getString(cursor
                            .getColumnIndex("device_software_version"));
                    device.name = cursor.getString(cursor
                            .getColumnIndex("device_name"));
                    device.description = cursor.getString(cursor
                            .getColumnIndex("device_description"));
                    device.productId = cursor.getInt(cursor
                            .getColumnIndex("device_product_id"));
                    device.hwId = cursor.getString(cursor
                            .getColumnIndex("device_hardware_id"));

                    // An already cached object is kept, so its live fields such as connected
                    // survive a reload. For example, with A cached and rows B then A, the list is
                    // A then B, since it follows cache order rather than query order.
                    if (!this.devices.containsKey(device.deviceId)) {
                        this.devices.put(device.deviceId, device);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        List deviceList = new ArrayList(devices.values());
        return deviceList;
    }

    public final int updateDevice(DevInfo devInfo) {
        Logger.flush();
        // The cached object is replaced only when the device is already cached; an unknown device
        // is written to the provider but not added to the cache.
        if (this.devices.containsKey(devInfo.deviceId)) {
            this.devices.put(devInfo.deviceId, devInfo);
        }

        ContentValues cv = new ContentValues();
        cv.put("device_type", devInfo.type.name());
        cv.put("device_wlan_mac", devInfo.getWlanMac());
        cv.put("device_bt_addr", devInfo.btMac);
        cv.put("device_ssid", devInfo.ssid);

        // Optional fields are sent only when non-empty or non-zero, so a blank value never erases
        // a stored one; for example a DevInfo with an empty name leaves device_name as it was.
        if (!TextUtils.isEmpty(devInfo.name)) {
            cv.put("device_name", devInfo.name);
        }

        if (!TextUtils.isEmpty(devInfo.description)) {
            cv.put("device_description", devInfo.description);
        }

        if (0 != devInfo.productId) {
            cv.put("device_product_id", devInfo.productId);
        }

        if (0 != devInfo.vendorId) {
            cv.put("device_vendor_id", devInfo.vendorId);
        }

        if (!TextUtils.isEmpty(devInfo.hwId)) {
            cv.put("device_hardware_id", devInfo.hwId);
        }

        if (!TextUtils.isEmpty(devInfo.hwVersion)) {
            cv.put("device_hardware_version", devInfo.hwVersion);
        }

        if (!TextUtils.isEmpty(devInfo.swVersion)) {
            cv.put("device_software_version", devInfo.swVersion);
        }

        long now = System.currentTimeMillis();
        cv.put("last_conn_time", now);
        cv.put("updated", now);

        Uri uri = DeviceContract.DEVICE_URI;
        String[] selectionArgs = new String[] { devInfo.deviceId };
        // Returns the number of rows matched, 0 when no row has this device_id.
        int row = update2(uri, cv, "device_id=?",
                selectionArgs);
        return row;
    }

    public static int update2(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        ContentResolver resolver = WearableCameraApplication.getInstance().getContentResolver();
        return resolver.update(uri, values, selection, selectionArgs);
    }

    public static Cursor query2(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        ContentResolver resolver = WearableCameraApplication.getInstance().getContentResolver();
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public static Uri insert2(Uri url, ContentValues values) {
        ContentResolver resolver = WearableCameraApplication.getInstance().getContentResolver();
        return resolver.insert(url, values);
    }

}
