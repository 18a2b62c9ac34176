package com.jaltatia.wearablecamera.utils;

import android.util.Log;

/**
 * The app's log, over android.util.Log. Nothing is written until {@link #setEnabled(boolean)} turns
 * it on. The no-argument calls mark places in the code and write nothing.
 */
public final class Logger {

    private static volatile boolean enabled;

    private Logger() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void flush() {
    }

    public static void reset() {
    }

    public static void debug() {
    }

    public static void d() {
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled) Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable t) {
        if (enabled) Log.w(tag, msg, t);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (enabled) Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        if (enabled) Log.e(tag, msg, t);
    }
}
