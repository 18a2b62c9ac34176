package com.jaltatia.wearablecamera.crash;

import android.content.Context;

/**
 * Starts crash reporting: installs {@link CrashHandler} as the default handler of uncaught
 * exceptions. Called first thing when the application is created.
 */
public final class SdkInitializer {

    private SdkInitializer() {
    }

    public static void init(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
    }
}
