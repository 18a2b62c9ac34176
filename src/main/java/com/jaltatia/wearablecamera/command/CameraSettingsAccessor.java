/*
 * Maps the profiler's generic getters onto named camera settings and changes related settings
 * together. Each getter looks up a setting by key through getValue. setMode and setFlag build a
 * map from Setting to its new value and pass it to context.applyMap with the given delay. Turning
 * the stamps on sets calib_warp to off, and turning calib_warp on sets the switchable stamps to
 * off. The state checks read the current values of photo_stamp, video_stamp and calib_warp.
 */
package com.jaltatia.wearablecamera.command;

import com.jaltatia.wearablecamera.core.CameraCommandBase;
import com.jaltatia.wearablecamera.core.ChannelException;
import com.jaltatia.wearablecamera.core.DeviceProfiler;
import com.jaltatia.wearablecamera.core.InvalidReturnException;
import com.jaltatia.wearablecamera.core.MessageIdMismatchException;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.Setting;
import com.jaltatia.wearablecamera.core.beans.WifiConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public final class CameraSettingsAccessor extends DeviceProfiler {
	public CameraSettingsAccessor(CameraCommandBase commandBase) {
		super(commandBase);
	}

	@Override
	public final Setting getStatus() {
		return getValue("capture_mode");
	}

	@Override
	public final void setMode(boolean isOn, int delayTime) {
		// Map from Setting to its new string value; it is applied as one batch after the delay.
		Map settings = new HashMap();
		String value = isOn? "date_time" : "off";
		// Only stamps that report isSwitchable are included; the others keep their current value.
		if (getValue("photo_stamp").isSwitchable()) {
			settings.put(getValue("photo_stamp"), value);
		}
		if (getValue("video_stamp").isSwitchable()) {
			settings.put(getValue("video_stamp"), value);
		}

		// Turning the stamps on also switches calib_warp off; turning them off leaves calib_warp
		// as it is.
		if (isOn) {
			if (getValue("calib_warp").isSwitchable()) {
				settings.put(getValue("calib_warp"), "off");
			}
		}

		context.applyMap(settings, delayTime);
	}

	@Override
	public final Setting getStorage() {
		return getValue("preview_mode");
	}

	@Override
	public final void setFlag(boolean isOn, int interval) {
		Map settings = new HashMap();
		// calib_warp is always in the map, whether or not it is switchable.
		settings.put(getValue("calib_warp"), isOn? "on" : "off");
		if (isOn) {
			if (getValue("photo_stamp").isSwitchable()) {
				settings.put(getValue("photo_stamp"), "off");
			}
			if (getValue("video_stamp").isSwitchable()) {
				settings.put(getValue("video_stamp"), "off");
			}
		}

		context.applyMap(settings, interval);
	}

	@Override
	public final Setting getResolution() {
		return getValue("live_preview_mode");
	}

	@Override
	public final Setting getFormat() {
		return getValue("elapse_interval");
	}

	@Override
	public final Setting getSize() {
		return getValue("record_loop");
	}

	@Override
	public final Setting getQuality() {
		return getValue("burst_type");
	}

	@Override
	public final int getMaxCount() {
		return 30;
	}

	@Override
	public final int getCount() {
		return 0;
	}

	@Override
	public final Setting getBitrate() {
		return getValue("meter_mode");
	}

	@Override
	public final Setting getFrame() {
		return getValue("calib_warp");
	}

	@Override
	public final Setting getZoom() {
		return getValue("video_resolution");
	}

	@Override
	public final Setting getExposure() {
		return getValue("system_type");
	}

	@Override
	public final boolean isRecording() {
		// While calib_warp is "on" this returns false whatever the stamps are; otherwise any
		// switchable stamp with a value other than "off", for example "date_time", makes it true.
		if (!isReady2()) {
			if (getValue("photo_stamp").isSwitchable() && !"off".equals(getValue("photo_stamp").getValue())) {
				return true;
			}
			if (getValue("video_stamp").isSwitchable() && !"off".equals(getValue("video_stamp").getValue())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean isConnected() {
		// True when at least one stamp setting is switchable.
		return getValue("video_stamp").isSwitchable() || getValue("photo_stamp").isSwitchable();
	}

	@Override
	public final boolean isReady2() {
		return "on".equals(getValue("calib_warp").getValue());
	}

	@Override
	public final boolean isEnabled() {
		Setting setting = getValue("battery_support");
		// Reads the first option of battery_support, defaulting to false, and parses its text with
		// Boolean.valueOf, so only "true" in any letter case gives true; a setting with no options
		// gives false.
		return (setting.getOptions() != null? Boolean.valueOf(String.valueOf(setting.getOptions().getValue(0x0, Boolean.valueOf(false)))) : false);
	}

	/**
	 * Each loader hands the call to the command base and passes on any exception it declares.
	 */
	@Override
	public final DevInfo loadDeviceInfo() throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
		return context.getSettings();
	}

	@Override
	public final WifiConfig loadWifiSettings() throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
		return context.getDeviceInfo();
	}

	@Override
	public final Map loadOptions() throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
		return context.getConfigMap();
	}

	@Override
	public final Map loadSettings() throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
		return context.getAllSettings();
	}
}
