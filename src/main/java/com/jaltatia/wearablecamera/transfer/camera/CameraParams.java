/*
 * Maps the profiler's generic getters onto named camera settings: each returns the Setting stored
 * under one key, such as capture_mode for getStatus or video_resolution for getZoom. setMode and
 * setFlag build a batch of setting changes and hand it, with an operation code, to the command
 * object's applyMap. The boolean queries read the current timestamp and calib_warp values, and the
 * load methods forward directly to the command object.
 */
package com.jaltatia.wearablecamera.transfer.camera;

import com.jaltatia.wearablecamera.core.CameraCommandBase;
import com.jaltatia.wearablecamera.core.ChannelException;
import com.jaltatia.wearablecamera.core.DeviceProfiler;
import com.jaltatia.wearablecamera.core.InvalidReturnException;
import com.jaltatia.wearablecamera.core.MessageIdMismatchException;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.OptionList;
import com.jaltatia.wearablecamera.core.beans.Setting;
import com.jaltatia.wearablecamera.core.beans.WifiConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public final class CameraParams extends DeviceProfiler {
    public CameraParams(CameraCommandBase c) {
        super(c);
    }

    @Override
    public final Setting getStatus() {
        return getValue("capture_mode");
    }

    @Override
    public final void setMode(boolean enable, int mode) {
        // The enable flag is written as on or off to each switchable timestamp setting. Enabling
        // also turns calib_warp off when it is switchable. With both timestamps and calib_warp
        // switchable, enable true sends video_timestamp on, photo_timestamp on and calib_warp off.
        Map<Setting, String> batch = new HashMap<Setting, String>();
        String value = enable ? "on" : "off";
        if (getValue("video_timestamp").isSwitchable()) {
            batch.put(getValue("video_timestamp"), value);
        }
        if (getValue("photo_timestamp").isSwitchable()) {
            batch.put(getValue("photo_timestamp"), value);
        }

        if (enable) {
            if (getValue("calib_warp").isSwitchable()) {
                batch.put(getValue("calib_warp"), "off");
            }
        }
        context.applyMap(batch, mode);
    }

    @Override
    public final Setting getStorage() {
        return getValue("preview_mode");
    }

    @Override
    public final void setFlag(boolean enable, int operation) {
        Map<Setting, String> batch = new HashMap<Setting, String>();
        // calib_warp is written without a switchable check. Enabling it also turns off each
        // switchable timestamp, the reverse of setMode.
        batch.put(getValue("calib_warp"), enable ? "on" : "off");
        if (enable) {
            if (getValue("photo_timestamp").isSwitchable()) {
                batch.put(getValue("photo_timestamp"), "off");
            }
            if (getValue("video_timestamp").isSwitchable()) {
                batch.put(getValue("video_timestamp"), "off");
            }
        }
        context.applyMap(batch, operation);
    }

    @Override
    public final Setting getResolution() {
        return getValue("live_preview");
    }

    @Override
    public final Setting getFormat() {
        return getValue("elapsed_frame_interval");
    }

    @Override
    public final Setting getSize() {
        return getValue("loop_record");
    }

    @Override
    public final Setting getQuality() {
        return getValue("burst_frame_rate");
    }

    @Override
    public final int getMaxCount() {
        // The last entry of the burst_num options is taken as the maximum, or 30 when there is no
        // option list. The cast requires the entries to be Integer.
        OptionList option = getValue("burst_num").getOptions();
        return option != null ?  ((Integer) option.getValue(
                option.getCount() - 1, 30)).intValue() : 30;
    }

    @Override
    public final int getCount() {
        // The same last-entry rule applies to burst_time, giving 0 when there is no option list.
        OptionList option = getValue("burst_time").getOptions();
        return option != null ? ((Integer) option.getValue(
                option.getCount() - 1, 0)).intValue() : 0;
    }

    @Override
    public final Setting getBitrate() {
        return getValue("photometry_type");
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
        return getValue("television_system");
    }

    @Override
    public final boolean isRecording() {
        // True only when calib_warp is not on and at least one switchable timestamp is on. For
        // example, video_timestamp switchable and on with calib_warp off gives true, while
        // calib_warp on gives false whatever the timestamps are.
        return !isReady2() && (
                (getValue("video_timestamp").isSwitchable() && "on".equals(getValue("video_timestamp").getValue()))
                || (getValue("photo_timestamp").isSwitchable() && "on".equals(getValue("photo_timestamp").getValue())));
    }

    @Override
    public final boolean isConnected() {
        // True when either timestamp can be switched, whatever its current value.
        return getValue("video_timestamp").isSwitchable()
                || getValue("photo_timestamp").isSwitchable();
    }

    @Override
    public final boolean isReady2() {
        // equals is called on the literal, so a null value reads as false.
        return "on".equals(getValue("calib_warp").getValue());
    }

    @Override
    public final boolean isEnabled() {
        Setting item = getValue("battery_support");
        // The string form of the first battery_support option is parsed with Boolean.valueOf, so
        // only true in any letter case gives true. A missing option list gives false.
        return item.getOptions() != null ? Boolean.valueOf(
                item.getOptions().getValue(0, false) + "").booleanValue() : false;
    }

    @Override
    public final DevInfo loadDeviceInfo() throws ChannelException,
            MessageIdMismatchException, InvalidReturnException, JSONException {
        // Each load method makes one call on the command object and lets its channel, message-id
        // and JSON exceptions propagate. loadDeviceInfo calls getSettings, loadWifiSettings calls
        // getDeviceInfo, loadOptions calls getConfigMap and loadSettings calls getAllSettings.
        return context.getSettings();
    }

    @Override
    public final WifiConfig loadWifiSettings() throws ChannelException,
            MessageIdMismatchException, InvalidReturnException, JSONException {
        return context.getDeviceInfo();
    }

    @Override
    public final Map loadOptions() throws ChannelException,
            MessageIdMismatchException, InvalidReturnException, JSONException {
        return context.getConfigMap();
    }

    @Override
    public final Map loadSettings() throws ChannelException,
            MessageIdMismatchException, InvalidReturnException, JSONException {
        return context.getAllSettings();
    }
}
