/*
 * Reports a dock's abilities by answering the device-profiler queries that a camera would use.
 * Each camera-style getter returns UNKNOWN_VALUE, 0 or false, and the two setters do nothing. The
 * only live reads are isEnabled, which looks at the "battery_support" setting, and the four load
 * methods, which pass their calls through to the inherited context. DockDataSource creates this
 * profiler with itself as the command object.
 */
package com.jaltatia.wearablecamera.device.dock;

import com.jaltatia.wearablecamera.core.CameraCommandBase;
import com.jaltatia.wearablecamera.core.ChannelException;
import com.jaltatia.wearablecamera.core.DeviceProfiler;
import com.jaltatia.wearablecamera.core.InvalidReturnException;
import com.jaltatia.wearablecamera.core.MessageIdMismatchException;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.Setting;
import com.jaltatia.wearablecamera.core.beans.WifiConfig;

import java.util.Map;

import org.json.JSONException;

public final class DockCapabilities extends DeviceProfiler {

    public DockCapabilities(CameraCommandBase cmd) {
        super(cmd);
    }

    @Override
    public final Setting getStatus() {
        return UNKNOWN_VALUE;
    }

    @Override
    public final void setMode(boolean shotMode, int mode) {

    }

    @Override
    public final Setting getStorage() {
        return UNKNOWN_VALUE;
    }

    @Override
    public final void setFlag(boolean post, int index) {

    }

    @Override
    public final Setting getResolution() {
        return UNKNOWN_VALUE;
    }

    @Override
    public final Setting getFormat() {
        return UNKNOWN_VALUE;
    }

    @Override
    public final Setting getSize() {
        return UNKNOWN_VALUE;
    }

    @Override
    public final Setting getQuality() {
        return UNKNOWN_VALUE;
    }

    @Override
    public final int getMaxCount() {
        return 0;
    }

    @Override
    public final int getCount() {
        return 0;
    }

    @Override
    public final Setting getBitrate() {
        return UNKNOWN_VALUE;
    }

    @Override
    public final Setting getFrame() {
        return UNKNOWN_VALUE;
    }

    @Override
    public final Setting getZoom() {
        return UNKNOWN_VALUE;
    }

    @Override
    public final Setting getExposure() {
        return UNKNOWN_VALUE;
    }

    @Override
    public final boolean isRecording() {
        return false;
    }

    @Override
    public final boolean isConnected() {
        return false;
    }

    @Override
    public final boolean isReady2() {
        return false;
    }

    @Override
    public final boolean isEnabled() {
        // The option list may be null when the setting carries no options; in that case the dock
        // is reported as not enabled.
        Setting value = getValue("battery_support");
        if (value.getOptions() != null) {
            // Only the first option is read. Its value is turned into text and parsed with
            // Boolean.valueOf, so "true" in any letter case gives true and anything else,
            // including "1" or "yes", gives false.
            return Boolean.valueOf(String.valueOf(value.getOptions().getValue(0, false)));
        }
        return false;
    }

    @Override
    public final DevInfo loadDeviceInfo() throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        return context.getSettings();
    }

    @Override
    public final WifiConfig loadWifiSettings() throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        return context.getDeviceInfo();
    }

    /**
     * The options map comes from the context's getConfigMap and the settings map from
     * getAllSettings. For a DockDataSource these are its HTTP queries through CameraJsonClient,
     * and their checked exceptions pass straight out.
     */
    @Override
    public final Map loadOptions() throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        return context.getConfigMap();
    }

    @Override
    public final Map loadSettings() throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        return context.getAllSettings();
    }
}
