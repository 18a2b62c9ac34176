package com.jaltatia.wearablecamera.crash;

/**
 * The fields of a crash report, in the order they are collected.
 */
public enum CrashField {
    DATE,
    APP_VERSION_NAME,
    APP_VERSION_CODE,
    ANDROID_VERSION,
    BRAND,
    MODEL,
    THREAD,
    STACK_TRACE
}
