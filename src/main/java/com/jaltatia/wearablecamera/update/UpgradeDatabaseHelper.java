/*
 * Creates and opens the SQLite file mydb.db, which holds one table, upgrade. The table has an
 * autoincrement key and a column per saved update field, such as hardware id, version, size,
 * download URL and downloaded file path. TABLE_NAME is public so other classes can name the table.
 */
package com.jaltatia.wearablecamera.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class UpgradeDatabaseHelper extends SQLiteOpenHelper {

    public static String TABLE_NAME = "upgrade";

    private static String DB_NAME = "mydb.db";

    private static int DB_VERSION = 1;


    public UpgradeDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only when the database file does not yet exist. A change
        // to this schema therefore reaches existing installs only through a raised DB_VERSION and
        // onUpgrade.
        String sql = "create table " + TABLE_NAME + " (upgradeId integer primary key autoincrement, hwId TEXT, updateType TEXT, downloaded_file_path TEXT, errorCode integer, size TEXT, last_version TEXT, download_md5 TEXT, appUrl TEXT, updateDate TEXT, versionLog TEXT, taskid TEXT, download_type TEXT, download_version_name TEXT, versionCode integer, versionName TEXT)";
        db.execSQL(sql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
