/*
 * Defines and opens the app's SQLite schema. It holds a user table, a device table and a
 * user_device link table that joins them by user_id and device_id text. Two triggers remove link
 * rows when a user or device row is deleted. SQLiteOpenHelper runs onCreate on first open and
 * onUpgrade when the stored version differs from DATABASE_VERSION.
 */
package com.jaltatia.wearablecamera.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltatia.wearablecamera.utils.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "wearablecamera.db";

    /**
     * Any change to this number sends an existing database through onUpgrade, which wipes all
     * stored rows.
     */
    private static final int DATABASE_VERSION = 303;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info(TAG, "onCreate");
        // ON CONFLICT REPLACE on user_name means inserting a second user with the same name
        // replaces the earlier row instead of failing.
        db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT NOT NULL, "
                + "user_name TEXT UNIQUE ON CONFLICT REPLACE, updated INTEGER NOT NULL)");

        // device_id and device_wlan_mac are each unique with REPLACE, so a new row that matches an
        // existing one on either column replaces that row.
        db.execSQL("CREATE TABLE device (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "device_id TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, "
                + "device_type TEXT, "
                + "device_ssid TEXT NOT NULL, "
                + "device_wlan_mac TEXT UNIQUE ON CONFLICT REPLACE, "
                + "device_bt_addr TEXT , "
                + "device_hardware_id TEXT, "
                + "device_hardware_version TEXT, "
                + "device_software_version TEXT, "
                + "device_product_id INTEGER, "
                + "device_name TEXT, "
                + "device_description TEXT, "
                + "device_vendor_id INTEGER, "
                + "last_conn_time INTEGER, "
                + "updated INTEGER NOT NULL)");

        db.execSQL("CREATE TABLE user_device (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_id TEXT NOT NULL REFERENCES user(user_id),"
                + "device_id TEXT NOT NULL REFERENCES device(device_id),"
                + "UNIQUE (user_id,device_id) ON CONFLICT REPLACE)");
        // Deleting a device runs this trigger, which removes every user_device link that names
        // that device_id.
        db.execSQL(
                "CREATE TRIGGER user_device_delete AFTER DELETE ON device BEGIN "
                        + "DELETE FROM user_device  WHERE user_device.device_id=old.device_id; END;");

        db.execSQL(
                "CREATE TRIGGER device_user_delete AFTER DELETE ON user BEGIN "
                        + "DELETE FROM user_device  WHERE user_device.user_id=old.user_id; END;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info(TAG, "onUpgrade oldVersion = " + oldVersion + "#" + "newVersion=" + newVersion);
        db.execSQL("DROP TRIGGER IF EXISTS device_user_delete");
        db.execSQL("DROP TRIGGER IF EXISTS user_device_delete");
        db.execSQL("DROP TABLE IF EXISTS user");
        db.execSQL("DROP TABLE IF EXISTS device");
        db.execSQL("DROP TABLE IF EXISTS user_device");
        // No data is migrated: every table and trigger is dropped and rebuilt empty, whatever
        // oldVersion is.
        onCreate(db);
    }
}
