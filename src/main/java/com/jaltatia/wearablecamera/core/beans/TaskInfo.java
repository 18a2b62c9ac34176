/*
 * Snapshot of one task as reported in a JSON status object: its sequence number, type such as
 * single, burst, record or update, count, duration, status and last error code. The is* methods
 * compare type and status with fixed words. The error tests compare lastError with the three EC_
 * codes.
 */
package com.jaltatia.wearablecamera.core.beans;

import android.text.TextUtils;

import com.jaltatia.wearablecamera.core.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskInfo {

    public Session owner = null;
    /**
     * -1 marks a TaskInfo not built from JSON; the JSON constructor always replaces it with "seq".
     */
    public int sequence = -1;
    public String uri = "";
    public String type = "";
    public int count = 0;
    public int duration = 0;
    public String status = "";
    public boolean verbose = false;
    private final String ERROR_NONE = "EC_NONE";
    private final String ERROR_SPACE = "EC_SPACE";
    private final String ERROR_MEMORY = "EC_MEMORY";
    public String lastError = "";
    public boolean loopRecord = false;

    public TaskInfo() {
    }

    /**
     * Only "seq" is required, and its absence throws JSONException. Other keys fall back to
     * defaults, with type "idle" and lastError EC_NONE. loopRecord is true only for the exact
     * string "on".
     */
    public TaskInfo(final Session session, final JSONObject jsonTask) throws JSONException {
        this.sequence = jsonTask.getInt("seq");
        this.type = jsonTask.optString("type", "idle");
        this.count = jsonTask.optInt("count", 0);
        this.duration = jsonTask.optInt("duration");
        this.owner = session;
        this.status = jsonTask.optString("status", "");
        this.uri = jsonTask.optString("uri");
        this.lastError = jsonTask.optString("last_error", ERROR_NONE);
        this.loopRecord = jsonTask.optString("loop_record", "").equals("on");
    }

    public TaskInfo(final String type) {
        this.type = type;
    }

    /**
     * An empty status also counts as finished, so a task with no reported status is treated as
     * done.
     */
    public final boolean isFinished() {
        return "finished".equals(status) || TextUtils.isEmpty(status);
    }
    
    public final boolean isRunning() {
        return "running".equals(status);
    }
    
    public final boolean isSingle() {
        return "single".equals(type);
    }
    
    public final boolean isBurst() {
        return "burst".equals(type);
    }
    
    public final boolean isRecord() {
        return "record".equals(type);
    }
    
    public final boolean isUpdate() {
        return "update".equals(type);
    }

    public boolean isSpaceError() {
        return ERROR_SPACE.equals(lastError);
    }

    /**
     * The no-argument and type-only constructors leave lastError as "", which this test reports as
     * an error; only the JSON constructor defaults it to EC_NONE.
     */
    public boolean hasError() {
        return ! ERROR_NONE.equals(lastError);
    }

    public boolean isMemoryError() {
        return ERROR_MEMORY.equals(lastError);
    }

    @Override
    public String toString() {
        return "TaskInfo [owner=" + owner + ", sn=" + sequence + ", uri=" + uri
                + ", type=" + type + ", count=" + count
                + ", duration=" + duration + ", status=" + status
                + ", verbose=" + verbose + ", last_error_msg=" + lastError +
                ", loop_record=" + loopRecord + "]";
    }
}
