/*
 * Outcome of a WifiTask: a ResultCode plus optional data such as scan results.
 */
package com.jaltatia.wearablecamera.device;

public final class TaskResult {

    final WifiTask task;

    ResultCode code;

    Object data;

    public TaskResult(WifiTask stt) {
        task = stt;
    }
}
