package com.jaltatia.wearablecamera.storage;

import android.os.Environment;

import java.io.File;

public final class StoragePaths {

    /**
     * The app's folder on external storage. Logging is on while it exists.
     */
    public static final String ROOT_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "TPWearable";

    /**
     * Computed once when the class loads, so later storage changes are not picked up.
     */
    public static final String INDICATOR_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "TPWearable" + File.separator + "indicator";
}
