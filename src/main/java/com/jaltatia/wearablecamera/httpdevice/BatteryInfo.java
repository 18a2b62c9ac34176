/*
 * Turns a battery status JSON object into the inherited StatusFlags fields: it keeps the raw
 * health, online and charging strings and sets each flag from an exact string match.
 */
package com.jaltatia.wearablecamera.httpdevice;

import com.jaltatia.wearablecamera.core.beans.StatusFlags;

import org.json.JSONObject;

/**
 * <p>Battery info read from a JSON object.
 */
public final class BatteryInfo extends StatusFlags {

	private String health;
	private String onlineStatus;
	private String chargingStatus;

	public BatteryInfo(JSONObject data) {
		health = data.optString("health", "unknown");
		onlineStatus = data.optString("online", "unknown");
		chargingStatus = data.optString("charging", "unknown");

		// optInt gives 0 when "percent" is absent or not a number, so priority is then 0.
		priority = data.optInt("percent");
		pinned = "online".equals(onlineStatus);
		checked = "charging".equals(chargingStatus);
		active = !"no_battery".equals(health);
		// A missing health stays "unknown", which leaves active true and hidden false.
		hidden = "overheat".equals(health) || "dead_overheat".equals(health)
				|| "cold".equals(health) || "dead_overcold".equals(health);
	}

}
