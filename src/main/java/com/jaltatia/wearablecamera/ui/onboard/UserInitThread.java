/*
 * Background thread that ensures a user row exists and publishes it. On first use, tracked by a
 * preference flag, it inserts a default user and queries that row by its returned URI; otherwise
 * it reads the user table. The loaded user is wrapped in a UserSession, stored on the application
 * and posted as a sticky DataBootstrapEvent, so subscribers that register later still receive it.
 * startIfNeeded starts a thread only while no session is stored.
 */
package com.jaltatia.wearablecamera.ui.onboard;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.jaltatia.wearablecamera.app.UserInfo;
import com.jaltatia.wearablecamera.app.UserSession;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.db.UserContract;
import com.jaltatia.wearablecamera.utils.Logger;

import de.greenrobot.event.EventBus;

/**
 * Loads the user from the database, inserting a default user on first use, and publishes the session.
 */
public class UserInitThread extends Thread {
    private static final String TAG = UserInitThread.class.getSimpleName();

    public UserInitThread() {
        super(TAG);
    }

    private static UserInfo queryUser(Uri initUri) {
        UserInfo user = null;
        ContentResolver cr = WearableCameraApplication.getInstance().getContentResolver();
        // A null URI queries the whole user table; in either case only the first row is read.
        Uri queryUri = initUri == null ? UserContract.USER_URI : initUri;
        Cursor cursor = cr.query(queryUri, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                String userName = cursor.getString(cursor.getColumnIndex("user_name"));
                long lastUpdate = cursor.getLong(cursor.getColumnIndex("updated"));
                user = new UserInfo(userId, userName, lastUpdate);
            }
        } finally {
            cursor.close();
        }
        return user;
    }

    public static void startIfNeeded() {
        if (WearableCameraApplication.getInstance().getUserSession() == null) {
            new UserInitThread().start();
        }
    }

    @Override
    public void run() {
        Logger.flush();
        Logger.flush();

        UserInfo user = null;
        // Repeats until a query finds a user. When none is found, the flag is set back to true so
        // the next pass inserts the default user again.
        for (; ; ) {
            Logger.flush();
            SharedPreferences cfgPrefs = PreferenceManager.getDefaultSharedPreferences(WearableCameraApplication
                    .getInstance());
            boolean firstTimeUsed = cfgPrefs.getBoolean("first_time_use", true);
            Uri initUri = null;
            if (firstTimeUsed) {
                // The flag is cleared before inserting. If the insert returns null, the thread
                // ends with no session, and a later run finds the flag false, queries the table,
                // and only resets the flag if no user is there.
                cfgPrefs.edit().putBoolean("first_time_use", false).apply();
                ContentResolver contentResolver = WearableCameraApplication.getInstance()
                        .getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put("user_id", "user1");
                contentValues.put("user_name", "root");
                contentValues.put("updated", System.currentTimeMillis());
                initUri = contentResolver.insert(UserContract.USER_URI, contentValues);
                if (initUri == null) {
                    Logger.error(TAG, "Failed to insert user");
                    return;
                }
            }

            user = queryUser(initUri);
            if (user == null) {
                Logger.warn(TAG, "No user in the database. Try to insert default user");
                cfgPrefs.edit().putBoolean("first_time_use", true).commit();
            } else {
                break;
            }
        }
        if (user == null) {
            Logger.error(TAG, "UserInfo is null");
        } else {
            UserSession userSession = new UserSession(user);
            WearableCameraApplication.getInstance().setUserSession(userSession);

            // postSticky keeps this event, so subscribers that register afterwards still receive
            // the session; OnboardActivity.finish removes it.
            EventBus.getDefault().postSticky(new DataBootstrapEvent(userSession));
        }
    }
}
