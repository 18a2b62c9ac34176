/*
 * Builds a CrashData for one crash by filling each CrashField once, in the enum's order, from the
 * clock, the app version that CommonUtils reads through the stored context, the Build constants,
 * the thread name and the printed stack trace.
 */
package com.jaltatia.wearablecamera.crash.collector;

import android.content.Context;
import android.os.Build;

import com.jaltatia.wearablecamera.crash.CrashData;
import com.jaltatia.wearablecamera.crash.CrashField;
import com.jaltatia.wearablecamera.utils.CommonUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Gathers what a crash report holds: when, the app's version, the phone, the thread and the stack
 * trace.
 */
public class CrashDataCollector {

    private final Context context;

    public CrashDataCollector(Context context) {
        this.context = context;
    }

    public CrashData collect(Thread thread, Throwable throwable) {
        CrashData data = new CrashData();
        // The time is formatted in the device's default time zone; Locale.US keeps the digits and
        // separators the same whatever the user's language is.
        data.put(CrashField.DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        data.put(CrashField.APP_VERSION_NAME, CommonUtils.getVersionName(context));
        data.put(CrashField.APP_VERSION_CODE, String.valueOf(CommonUtils.getVersionCode(context)));
        data.put(CrashField.ANDROID_VERSION, Build.VERSION.RELEASE);
        data.put(CrashField.BRAND, Build.BRAND);
        data.put(CrashField.MODEL, Build.MODEL);
        // A null thread is stored as an empty string, so the THREAD field is always present.
        data.put(CrashField.THREAD, thread == null ? "" : thread.getName());
        StringWriter trace = new StringWriter();
        // throwable must not be null; printStackTrace writes the message, the frames and any cause
        // chain into the StringWriter, and that text becomes the field.
        throwable.printStackTrace(new PrintWriter(trace));
        data.put(CrashField.STACK_TRACE, trace.toString());
        return data;
    }
}
