/*
 * Holds the provider's base content URI and the table names its URI paths use.
 */
package com.jaltatia.wearablecamera.db;

import android.net.Uri;

public final class DbContract {

    public static final Uri CONTENT_URI = Uri.parse("content://com.jaltatia.wearablecamera");

    public static final String[] TABLES = new String[]{"user", "device"};

}
