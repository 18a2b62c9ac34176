package com.jaltatia.wearablecamera.utils;

/**
 * A log mark: writes nothing, like {@link Logger#flush()}.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void a() {
    }
}
