/*
 * Exposes the user, device and user_device tables as a ContentProvider under
 * DbContract.CONTENT_URI. Each request URI is matched to one of six codes. For the
 * user/{id}/device and device/{id}/user paths, query joins user_device with device or user, while
 * update and delete go through buildQueryBuilder on the plain tables. Insert accepts only the
 * user, device and user/{id}/device paths. Every write notifies observers of the request URI.
 */
package com.jaltatia.wearablecamera.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.jaltatia.wearablecamera.utils.Logger;

import java.util.Arrays;

public class WearableCameraProvider extends ContentProvider {

    private static final String TAG = WearableCameraProvider.class.getSimpleName();

    /**
     * In these match codes the hundreds pick the table and the last digit picks the collection,
     * one row by id, or the rows linked from the other table.
     */
    private static final int USER = 100;
    private static final int USER_ID = 101;
    private static final int USER_DEVS = 102;

    private static final int DEVICE = 200;
    private static final int DEVICE_ID = 201;
    private static final int DEVICE_USERS = 202;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Paths are relative to the authority, and * matches exactly one segment, so user/u1 gives
        // USER_ID and user/u1/device gives USER_DEVS. TABLES[0] must stay user and TABLES[1]
        // device for these paths to agree with the table names used below.
        URI_MATCHER.addURI(DbContract.CONTENT_URI.getAuthority(), DbContract.TABLES[0], USER);
        URI_MATCHER.addURI(DbContract.CONTENT_URI.getAuthority(), DbContract.TABLES[0] + "/*", USER_ID);
        URI_MATCHER.addURI(DbContract.CONTENT_URI.getAuthority(), DbContract.TABLES[0] + "/*/" + DbContract.TABLES[1], USER_DEVS);
        URI_MATCHER.addURI(DbContract.CONTENT_URI.getAuthority(), DbContract.TABLES[1], DEVICE);
        URI_MATCHER.addURI(DbContract.CONTENT_URI.getAuthority(), DbContract.TABLES[1] + "/*", DEVICE_ID);
        URI_MATCHER.addURI(DbContract.CONTENT_URI.getAuthority(), DbContract.TABLES[1] + "/*/" + DbContract.TABLES[0], DEVICE_USERS);
    }

    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Only creates the helper; the database file is opened, and created or upgraded, on the
        // first getReadableDatabase or getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Paths that end in a table name report directory types and paths that end in an id report
        // item types; the link paths report the type of the table on the far side.
        switch (URI_MATCHER.match(uri)) {
            case USER:
                return "vnd.android.cursor.dir/user";
            case USER_ID:
                return "vnd.android.cursor.item/user";
            case USER_DEVS:
                return "vnd.android.cursor.dir/device";
            case DEVICE:
                return "vnd.android.cursor.dir/device";
            case DEVICE_ID:
                return "vnd.android.cursor.item/device";
            case DEVICE_USERS:
                return "vnd.android.cursor.dir/user";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Used by update and delete. Unlike query, the two link paths address the bare user_device
     * table, so deleting through user/u1/device removes u1's link rows and leaves the device rows
     * in place.
     */
    private static SelectionBuilder buildQueryBuilder(Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        switch (URI_MATCHER.match(uri)) {
            case USER: {
                builder = builder.table(DbContract.TABLES[0]);
                break;
            }
            case USER_ID: {
                final String userId = UserContract.getUserId(uri);
                builder = builder.table(DbContract.TABLES[0]).where("user_id=?", new String[]{userId});
                break;
            }
            case USER_DEVS: {
                final String userId = UserContract.getUserId(uri);
                builder = builder.table("user_device").where("user_id=?", new String[]{userId});
                break;
            }
            case DEVICE: {
                builder = builder.table(DbContract.TABLES[1]);
                break;
            }
            case DEVICE_ID: {
                final String deviceId = DeviceContract.getDeviceId(uri);
                builder = builder.table(DbContract.TABLES[1]).where("device_id=?", new String[]{deviceId});
                break;
            }
            case DEVICE_USERS: {
                final String deviceId = DeviceContract.getDeviceId(uri);
                builder = builder.table("user_device").where("device_id=?", new String[]{deviceId});
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri for " + URI_MATCHER.match(uri) + ": " + uri);
        }
        return builder;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        final int match = URI_MATCHER.match(uri);
        String message = "uri=" + uri + " match=" + match + " proj=" + Arrays.toString(projection)
                + " selection=" + selection + " args=" + Arrays.toString(selectionArgs) + ")";
        Logger.flush();

        SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            case USER: {
                builder = builder.table(DbContract.TABLES[0]);
                break;
            }
            case USER_ID: {
                final String userId = UserContract.getUserId(uri);
                builder = builder.table(DbContract.TABLES[0]).where("user_id=?", new String[]{userId});
                break;
            }
            case USER_DEVS: {
                final String userId = UserContract.getUserId(uri);
                // Both tables in the join have _id and device_id columns, and mapToTable ties
                // those names to the device table. Because the join is outer, a link with no
                // device row still comes back with null device columns, which DeviceSelector
                // skips.
                builder = builder.table("user_device LEFT OUTER JOIN device ON user_device.device_id=device.device_id")
                        .mapToTable("_id", DbContract.TABLES[1]).mapToTable("device_id", DbContract.TABLES[1])
                        .where("user_device.user_id=?", new String[]{userId});
                break;
            }
            case DEVICE: {
                builder = builder.table(DbContract.TABLES[1]);
                break;
            }
            case DEVICE_ID: {
                final String deviceId = DeviceContract.getDeviceId(uri);
                builder = builder.table(DbContract.TABLES[1]).where("device_id=?", new String[]{deviceId});
                break;
            }
            case DEVICE_USERS: {
                final String deviceId = DeviceContract.getDeviceId(uri);
                // Mirrors USER_DEVS: it returns the links for one device joined to user rows, with
                // _id and user_id tied to the user table.
                builder = builder.table("user_device LEFT OUTER JOIN user ON user_device.user_id=user.user_id")
                        .mapToTable("_id", DbContract.TABLES[0]).mapToTable("user_id", DbContract.TABLES[0])
                        .where("user_device.device_id=?", new String[]{deviceId});
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Any non-empty distinct query parameter, for example ?distinct=1, makes the query
        // DISTINCT; an absent or empty one leaves it off.
        final boolean distinct = !TextUtils.isEmpty(uri.getQueryParameter("distinct"));

        // The caller's selection and args go through a second where call after the URI's own
        // filter has been set.
        Cursor cursor = builder.where(selection, selectionArgs).query(db, distinct, projection, sortOrder);
        Context context = getContext();
        if (context != null) {
            // The cursor is registered on the exact request URI, so a write made through a sibling
            // path, such as device, does not reach a cursor opened on user/u1/device.
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String message = "insert(uri=" + uri + ", values=" + values.toString();
        Logger.flush();

        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        final int match = URI_MATCHER.match(uri);
        Uri result;
        switch (match) {
            case USER: {
                // insertOrThrow raises SQLException on a NOT NULL failure, while a clash on a
                // REPLACE-unique column replaces the old row instead.
                db.insertOrThrow("user", null, values);
                notifyUriChanged(uri);

                // The returned URI takes its id from the user_id in values, not from the generated
                // _id.
                result = UserContract.buildUserUri(values.getAsString("user_id"));
                break;
            }
            case DEVICE: {
                db.insertOrThrow("device", null, values);
                notifyUriChanged(uri);

                result = DeviceContract.buildDeviceUri(values.getAsString("device_id"));
                break;
            }
            case USER_DEVS: {
                // The user id in the URI is not read here: the link row's user_id and device_id
                // both come from values, and the result points at the device.
                db.insertOrThrow("user_device", null, values);
                notifyUriChanged(uri);

                result = DeviceContract.buildDeviceUri(values.getAsString("device_id"));
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown insert uri: " + uri);
        }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String message = "update(uri=" + uri + ", values=" + values.toString();
        Logger.flush();

        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        final SelectionBuilder builder = buildQueryBuilder(uri);
        final int count = builder.where(selection, selectionArgs).update(db, values);
        notifyUriChanged(uri);

        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        final SelectionBuilder builder = buildQueryBuilder(uri);
        // Deleting device or user rows also fires the schema triggers, which remove their
        // user_device links, yet only this URI is notified.
        final int count = builder.where(selection, selectionArgs).delete(db);
        notifyUriChanged(uri);

        return count;
    }

    private void notifyUriChanged(Uri uri) {
        Context context = getContext();
        // getContext can be null before the provider is attached, and notifications are skipped
        // then.
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }
}
