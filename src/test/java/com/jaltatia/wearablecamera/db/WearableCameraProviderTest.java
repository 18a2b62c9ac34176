package com.jaltatia.wearablecamera.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user and device store behind the device list (J1) and deleting a device (J4). */
@RunWith(RobolectricTestRunner.class)
public class WearableCameraProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(WearableCameraProvider.class, "com.jaltatia.wearablecamera");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private void addDevice(String id, String mac) {
        ContentValues device = new ContentValues();
        device.put("device_id", id);
        device.put("device_type", "DEV_TYPE_CAMERA_HTTP");
        device.put("device_ssid", "cam-" + id);
        device.put("device_wlan_mac", mac);
        device.put("updated", 1L);
        resolver.insert(DeviceContract.DEVICE_URI, device);
        ContentValues link = new ContentValues();
        link.put("user_id", "u1");
        link.put("device_id", id);
        resolver.insert(UserContract.buildUserDevicesUri("u1"), link);
    }

    @Test
    public void storesUserAndListsAndDeletesItsDevices() {
        ContentValues user = new ContentValues();
        user.put("user_id", "u1");
        user.put("user_name", "user1");
        user.put("updated", 1L);
        assertEquals(UserContract.buildUserUri("u1"), resolver.insert(UserContract.USER_URI, user));
        addDevice("d1", "AA");
        addDevice("d2", "BB");

        Cursor users = resolver.query(UserContract.buildUserUri("u1"), null, null, null, null);
        assertTrue(users.moveToFirst());
        assertEquals("user1", users.getString(users.getColumnIndex("user_name")));
        users.close();

        Cursor devices = resolver.query(UserContract.buildUserDevicesUri("u1"),
                new String[]{"device_id", "device_ssid"}, null, null, "device_id");
        assertEquals(2, devices.getCount());
        devices.moveToFirst();
        assertEquals("d1", devices.getString(0));
        assertEquals("cam-d1", devices.getString(1));
        devices.close();

        // deleting a device removes its link to the user through the trigger
        assertEquals(1, resolver.delete(DeviceContract.buildDeviceUri("d1"), null, null));
        devices = resolver.query(UserContract.buildUserDevicesUri("u1"), new String[]{"device_id"}, null, null, null);
        assertEquals(1, devices.getCount());
        devices.moveToFirst();
        assertEquals("d2", devices.getString(0));
        devices.close();
    }

    @Test
    public void unknownUriIsRefused() {
        Uri unknown = Uri.parse("content://com.jaltatia.wearablecamera/album");
        try {
            resolver.query(unknown, null, null, null, null);
            fail("query of an unknown uri");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver.insert(DeviceContract.buildDeviceUri("d1"), new ContentValues());
            fail("insert into a single device uri");
        } catch (UnsupportedOperationException expected) {
        }
        Cursor all = resolver.query(DeviceContract.DEVICE_URI, null, null, null, null);
        assertFalse(all.moveToFirst());
        all.close();
    }
}
