/*
 * Builds a camera task's state from a JSON object and classifies its last_error code. Missing keys
 * fall back to defaults: session_id, count, duration and last_error to 0, type to idle, and
 * output_low_quality to false. A type of mtp is renamed connect_pc, and loopRecord is true only
 * when loop_record is exactly on.
 */
package com.jaltatia.wearablecamera.httpdevice;

import com.jaltatia.wearablecamera.core.Session;
import com.jaltatia.wearablecamera.core.beans.TaskInfo;

import org.json.JSONObject;

public final class TpTaskInfo extends TaskInfo {
    /**
     * Codes compared against last_error: 0 means no error, -12 is reported as a space error and
     * -13 as a memory error.
     */
    protected final int errorNone;
    protected final int errorTwelve;
    protected final int errorThirteen;
    private boolean outputLowQuality;
    private int lastError2;
    private String collection;

    /**
     * Only sets the error codes and leaves every task field at its default.
     */
    public TpTaskInfo() {
        errorNone = 0;
        errorTwelve = -12;
        errorThirteen = -13;
    }

    public TpTaskInfo(Session caller, JSONObject task) {
        errorNone = 0;
        errorTwelve = -12;
        errorThirteen = -13;

        this.sequence = task.optInt("session_id", 0);
        this.type = task.optString("type", "idle");
        if ("mtp".equals(this.type)) {
            this.type = "connect_pc";
        }
        this.count = task.optInt("count", 0);
        this.duration = task.optInt("duration");
        this.owner = caller;
        this.status = task.optString("status");
        this.uri = task.optString("uri");
        this.outputLowQuality = task.optBoolean("output_low_quality", false);
        this.lastError2 = task.optInt("last_error", 0);
        this.collection = task.optString("collection");
        this.loopRecord = "on".equals(task.optString("loop_record", ""));
    }

    @Override
    public final boolean isSpaceError() {
        return this.errorTwelve == this.lastError2;
    }

    @Override
    public final boolean hasError() {
        // Any nonzero code counts as an error. So -12 and -13 make both hasError and their
        // specific check true.
        return lastError2 != errorNone;
    }

    @Override
    public final boolean isMemoryError() {
        return this.errorThirteen == this.lastError2;
    }

    @Override
    public final String toString() {
        // Prints last_error under its JSON key and shows sequence as sn.
        return "TpTaskInfo [outputLowQuality=" + outputLowQuality
                + ", collection=" + collection + ", owner=" + owner
                + ", sn=" + sequence + ", uri=" + uri
                + ", type=" + type + ", count=" + count
                + ", duration=" + duration + ", status=" + status
                + ", last_error=" + lastError2 + ", verbose=" + verbose + "]";
    }

}
