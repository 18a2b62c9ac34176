/*
 * Uncaught-exception handler that collects crash data for the failing thread, writes it to a crash
 * file, and then passes the same thread and throwable to the handler that was the default when
 * this object was built.
 */
package com.jaltatia.wearablecamera.crash;

import android.content.Context;

import com.jaltatia.wearablecamera.crash.collector.CrashDataCollector;
import com.jaltatia.wearablecamera.utils.Logger;

import java.io.IOException;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();

    public CrashHandler(Context context) {
        this.context = context;
    }

    private Context context;

    /**
     * Captured while this object is constructed, so a handler installed earlier still runs after
     * this one has been set as the default.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logger.error(TAG, "uncaughtException", e);
        CrashData data = new CrashDataCollector(context).collect(t, e);
        CrashFileWriter crashFileWriter = new CrashFileWriter();
        try {
            crashFileWriter.write(data);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
