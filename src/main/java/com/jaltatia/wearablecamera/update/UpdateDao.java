/*
 * Stores one UpdateInfo per hardware id in the upgrade table and reads it back by hwId or by
 * download task id. Each lookup opens the database, reads every row of the whole table and
 * compares the column in Java, then closes the cursor and the database in finally. A missing row
 * or any exception gives an UpdateInfo with default fields, never null. save chooses between
 * update and insert by first checking whether the hwId exists. The public methods are synchronized
 * on the instance, so a check and its write do not interleave with other calls on the same object.
 */
package com.jaltatia.wearablecamera.update;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class UpdateDao {
    private UpgradeDatabaseHelper dbHelper;

    public UpdateDao(Context context) {
        this.dbHelper = new UpgradeDatabaseHelper(context);
    }

    private UpdateInfo queryByTaskId(long j) {
        // A fresh writable handle is opened for each call and closed in finally, so no connection
        // is kept between calls.
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        Cursor query = writableDatabase.query(UpgradeDatabaseHelper.TABLE_NAME, null, null, null, null, null, null);
        // The object is created before the scan, so a miss or a failure returns an empty object
        // instead of null.
        UpdateInfo updateInfo = new UpdateInfo();
        try {
            if (query.moveToFirst()) {
                for (int i = 0; i < query.getCount(); i++) {
                    query.moveToPosition(i);
                    // taskid is read as a string and parsed, which works whether save wrote it as
                    // a long (update path) or as a string (insert path). For example, a stored
                    // "42" matches j = 42.
                    if (Long.parseLong(query.getString(query.getColumnIndex("taskid"))) == j) {
                        updateInfo.downloadedFilePath = query.getString(query.getColumnIndex("downloaded_file_path"));
                        updateInfo.errorCode = query.getInt(query.getColumnIndex("errorCode"));
                        updateInfo.size = query.getString(query.getColumnIndex("size"));
                        updateInfo.lastVersion = query.getString(query.getColumnIndex("last_version"));
                        updateInfo.hwId = query.getString(query.getColumnIndex("hwId"));
                        updateInfo.updateType = query.getString(query.getColumnIndex("updateType"));
                        updateInfo.appUrl = query.getString(query.getColumnIndex("appUrl"));
                        updateInfo.updateDate = query.getString(query.getColumnIndex("updateDate"));
                        updateInfo.versionLog = query.getString(query.getColumnIndex("versionLog"));
                        // versionCode is parsed from text. A non-numeric value throws, and the
                        // catch then returns the info with only the fields filled before it.
                        updateInfo.versionCode = Integer.parseInt(query.getString(query.getColumnIndex("versionCode")));
                        updateInfo.versionName = query.getString(query.getColumnIndex("versionName"));
                        updateInfo.taskId = Long.parseLong(query.getString(query.getColumnIndex("taskid")));
                        updateInfo.downloadVersionName = query.getString(query.getColumnIndex("download_version_name"));
                        updateInfo.downloadMd5 = query.getString(query.getColumnIndex("download_md5"));
                        // The first matching row in cursor order wins, and later rows with the
                        // same id are ignored.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // The return inside catch still runs the finally block, so the cursor and the database
            // are closed on failure too.
            return updateInfo;
        } finally {
            query.close();
            writableDatabase.close();
        }
        return updateInfo;
    }

    /**
     * The existence test used by save. A null str throws inside the try and so reports false.
     */
    private boolean hasHwId(String str) {
        // The result stays false for an empty table, because moveToFirst fails and the loop never
        // runs.
        boolean z = false;
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        Cursor query = writableDatabase.query(UpgradeDatabaseHelper.TABLE_NAME, null, null, null, null, null, null);
        try {
            if (query.moveToFirst()) {
                for (int i = 0; i < query.getCount(); i++) {
                    query.moveToPosition(i);
                    if (str.equals(query.getString(query.getColumnIndex("hwId")))) {
                        z = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            query.close();
            writableDatabase.close();
        }
        return z;
    }

    /**
     * Uses the same field mapping as queryByTaskId, keyed on the hwId column. An unknown hwId
     * yields a freshly constructed UpdateInfo, not null.
     */
    private UpdateInfo queryByHwId(String str) {
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        Cursor query = writableDatabase.query(UpgradeDatabaseHelper.TABLE_NAME, null, null, null, null, null, null);
        UpdateInfo updateInfo = new UpdateInfo();
        try {
            if (query.moveToFirst()) {
                for (int i = 0; i < query.getCount(); i++) {
                    query.moveToPosition(i);
                    if (str.equals(query.getString(query.getColumnIndex("hwId")))) {
                        updateInfo.downloadedFilePath = query.getString(query.getColumnIndex("downloaded_file_path"));
                        updateInfo.errorCode = query.getInt(query.getColumnIndex("errorCode"));
                        updateInfo.size = query.getString(query.getColumnIndex("size"));
                        updateInfo.lastVersion = query.getString(query.getColumnIndex("last_version"));
                        updateInfo.hwId = query.getString(query.getColumnIndex("hwId"));
                        updateInfo.updateType = query.getString(query.getColumnIndex("updateType"));
                        updateInfo.appUrl = query.getString(query.getColumnIndex("appUrl"));
                        updateInfo.updateDate = query.getString(query.getColumnIndex("updateDate"));
                        updateInfo.versionLog = query.getString(query.getColumnIndex("versionLog"));
                        updateInfo.versionCode = Integer.parseInt(query.getString(query.getColumnIndex("versionCode")));
                        updateInfo.versionName = query.getString(query.getColumnIndex("versionName"));
                        updateInfo.taskId = Long.parseLong(query.getString(query.getColumnIndex("taskid")));
                        updateInfo.downloadVersionName = query.getString(query.getColumnIndex("download_version_name"));
                        updateInfo.downloadMd5 = query.getString(query.getColumnIndex("download_md5"));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            return updateInfo;
        } finally {
            query.close();
            writableDatabase.close();
        }
        return updateInfo;
    }

    /**
     * These synchronized wrappers ensure a read never runs while save on this instance is between
     * its existence check and its write.
     */
    public final synchronized UpdateInfo getByTaskId(long j) {
        return queryByTaskId(j);
    }

    public final synchronized UpdateInfo getByHwId(String str) {
        return queryByHwId(str);
    }

    public final synchronized void save(UpdateInfo updateInfo) {
        SQLiteDatabase writableDatabase;
        // hasHwId opens and closes its own database handle before this branch opens another. When
        // the hwId exists, every column of the matching row is overwritten, including taskid, so
        // save replaces the whole record instead of merging.
        if (hasHwId(updateInfo.hwId)) {
            writableDatabase = this.dbHelper.getWritableDatabase();
            ContentValues contentValues;
            try {
                contentValues = new ContentValues();
                contentValues.put("hwId", updateInfo.hwId);
                contentValues.put("updateType", updateInfo.updateType);
                contentValues.put("downloaded_file_path", updateInfo.downloadedFilePath);
                contentValues.put("errorCode", Integer.valueOf(updateInfo.errorCode));
                contentValues.put("size", updateInfo.size);
                contentValues.put("last_version", updateInfo.lastVersion);
                contentValues.put("appUrl", updateInfo.appUrl);
                contentValues.put("updateDate", updateInfo.updateDate);
                contentValues.put("versionLog", updateInfo.versionLog);
                contentValues.put("versionCode", Integer.valueOf(updateInfo.versionCode));
                contentValues.put("versionName", updateInfo.versionName);
                contentValues.put("taskid", Long.valueOf(updateInfo.taskId));
                contentValues.put("download_version_name", updateInfo.downloadVersionName);
                contentValues.put("download_md5", updateInfo.downloadMd5);
                // Updates every row whose hwId equals this one.
                writableDatabase.update(UpgradeDatabaseHelper.TABLE_NAME, contentValues, "hwId=?", new String[]{String.valueOf(updateInfo.hwId)});
            } catch (Exception e) {
                // Any exception ends save without a result, and the finally block still closes the
                // database.
                return;
            } finally {
                writableDatabase.close();
            }
        } else {
            writableDatabase = this.dbHelper.getWritableDatabase();
            ContentValues contentValues;
            try {
                contentValues = new ContentValues();
                contentValues.put("hwId", updateInfo.hwId);
                contentValues.put("updateType", updateInfo.updateType);
                contentValues.put("downloaded_file_path", updateInfo.downloadedFilePath);
                contentValues.put("errorCode", Integer.valueOf(updateInfo.errorCode));
                contentValues.put("size", updateInfo.size);
                contentValues.put("last_version", updateInfo.lastVersion);
                contentValues.put("appUrl", updateInfo.appUrl);
                contentValues.put("updateDate", updateInfo.updateDate);
                contentValues.put("versionLog", updateInfo.versionLog);
                contentValues.put("versionCode", Integer.valueOf(updateInfo.versionCode));
                contentValues.put("versionName", updateInfo.versionName);
                // The insert path stores taskid as text while the update path stores a Long.
                // Readers parse it back from a string either way.
                contentValues.put("taskid", Long.toString(updateInfo.taskId));
                contentValues.put("download_md5", updateInfo.downloadMd5);
                contentValues.put("download_version_name", updateInfo.downloadVersionName);
                writableDatabase.insert(UpgradeDatabaseHelper.TABLE_NAME, null, contentValues);
            } catch (Exception e2) {
                return;
            } finally {
                writableDatabase.close();
            }
        }
    }
}
