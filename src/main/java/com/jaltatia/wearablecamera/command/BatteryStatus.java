/*
 * Maps a battery JSON object onto StatusFlags fields: the percent, the charging flag, and a
 * temperature text whose value "Exception" sets hidden.
 */
package com.jaltatia.wearablecamera.command;

import org.json.JSONObject;

import com.jaltatia.wearablecamera.core.beans.StatusFlags;

public final class BatteryStatus extends StatusFlags {
    private String temperature;

    public BatteryStatus(JSONObject json) {
        this.temperature = json.optString("temperature", "unknown");
        // optInt gives 0 when percent is missing or not numeric.
        this.priority = json.optInt("percent");
        this.checked = json.optBoolean("charging", false);
        this.hidden = "Exception".equals(this.temperature);
        this.pinned = false;
        this.active = true;
    }
}
