/*
 * Builds and parses device content URIs of the form device/{deviceId}.
 */
package com.jaltatia.wearablecamera.db;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DeviceContract implements BaseColumns {
    public static final Uri DEVICE_URI = DbContract.CONTENT_URI.buildUpon().appendPath("device").build();

    public static Uri buildDeviceUri(String deviceId) {
        return DEVICE_URI.buildUpon().appendPath(deviceId).build();
    }

    public static String getDeviceId(Uri uri) {
        // Returns the second path segment, for example abc for .../device/abc; a URI with fewer
        // segments throws.
        return uri.getPathSegments().get(1);
    }
}
