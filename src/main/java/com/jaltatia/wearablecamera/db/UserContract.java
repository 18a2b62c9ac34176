/*
 * Builds and parses user content URIs, including user/{userId}/device for a user's linked devices.
 */
package com.jaltatia.wearablecamera.db;

import android.net.Uri;
import android.provider.BaseColumns;

public final class UserContract implements BaseColumns {
    public static final Uri USER_URI = DbContract.CONTENT_URI.buildUpon().appendPath("user").build();

    public static Uri buildUserUri(String userId) {
        return USER_URI.buildUpon().appendPath(userId).build();
    }

    public static String getUserId(Uri uri) {
        // Second path segment: for .../user/u1/device this returns u1.
        return uri.getPathSegments().get(1);
    }

    public static Uri buildUserDevicesUri(String userId) {
        // Produces the path the provider matches as USER_DEVS.
        return USER_URI.buildUpon().appendPath(userId).appendPath("device").build();
    }
}
