/*
 * Gathers a camera's profile and keeps it for the getters: device info, Wi-Fi settings, option
 * descriptions, current setting values and capture modes. getStatusHolder loads these in that
 * order through the abstract load hooks and stops at the first failure. onEvent builds the same
 * state from asynchronous CommandEvents and posts message 259 when profiling ends or fails.
 * Options must be merged before values are applied, because applyValues only updates keys that
 * already have a Setting. isReady refreshes just options and settings, and onFinish restores the
 * defaults and stops listening.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.EmptyBean;
import com.jaltatia.wearablecamera.core.beans.Setting;
import com.jaltatia.wearablecamera.core.beans.SupportedModes;
import com.jaltatia.wearablecamera.core.beans.WifiConfig;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public abstract class DeviceProfiler extends TaskBase {
    protected static final String TAG = DeviceProfiler.class.getSimpleName();
    /**
     * Shared instance that getValue returns for every absent key, so callers never receive null; a
     * change to it is seen by every lookup that misses.
     */
    protected static final Setting UNKNOWN_VALUE = new Setting("unknown");
    /**
     * These shared defaults are what the getters return until a fetch succeeds, and onFinish puts
     * them back.
     */
    private static final DevInfo DEFAULT_DEVICE_INFO = new DevInfo();
    private static final EmptyBean DEFAULT_WIFI_STATUS = new EmptyBean();
    private static final WifiConfig DEFAULT_WIFI_SETTINGS = new WifiConfig(null);
    protected CameraCommandBase context;
    /**
     * Raw map from setting key to Setting; a key loaded with "_discrete" in it is stored with that
     * text removed.
     */
    protected Map settings;
    /**
     * onEvent acts only on events whose requestId equals this value.
     */
    private int eventId;
    private DevInfo deviceInfo;
    private SupportedModes profile;
    private WifiConfig wifiSettings;
    private EmptyBean wifiStatus;

    public DeviceProfiler(CameraCommandBase scheduler) {
        super(scheduler);
        this.deviceInfo = DEFAULT_DEVICE_INFO;
        this.wifiSettings = DEFAULT_WIFI_SETTINGS;
        this.wifiStatus = DEFAULT_WIFI_STATUS;
        context = scheduler;
        settings = new HashMap();
        profile = new SupportedModes();
    }

    /**
     * Each of the four checked exceptions is printed and turned into GENERAL, which leaves
     * deviceInfo at its previous value; unchecked exceptions still propagate.
     */
    private ErrorCode fetchDeviceInfo() {
        try {
            deviceInfo = loadDeviceInfo();
            return ErrorCode.NONE;
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (ChannelException e2) {
            e2.printStackTrace();
        } catch (MessageIdMismatchException e3) {
            e3.printStackTrace();
        } catch (InvalidReturnException e4) {
            e4.printStackTrace();
        }
        return ErrorCode.GENERAL;
    }

    private ErrorCode fetchWifiSettings() {
        try {
            wifiSettings = loadWifiSettings();
            return ErrorCode.NONE;
        } catch (ChannelException e2) {
            e2.printStackTrace();
        } catch (JSONException e4) {
            e4.printStackTrace();
        } catch (MessageIdMismatchException e5) {
            e5.printStackTrace();
        } catch (InvalidReturnException e6) {
            e6.printStackTrace();
        }
        return ErrorCode.GENERAL;
    }

    /**
     * mergeOptions runs only if loadOptions returns, so a failed load leaves settings untouched.
     */
    private ErrorCode fetchOptions() {
        try {
            // lets the compiler accept the checked catch below
            if (false) {
                throw (GenericException) null;
            }
            mergeOptions(loadOptions());
            return ErrorCode.NONE;
        } catch (ChannelException e1) {
            e1.printStackTrace();
        } catch (JSONException e2) {
            e2.printStackTrace();
        } catch (MessageIdMismatchException e3) {
            e3.printStackTrace();
        } catch (InvalidReturnException e4) {
            e4.printStackTrace();
        } catch (GenericException e5) {
            e5.printStackTrace();
        }
        return ErrorCode.GENERAL;
    }

    /**
     * A failed load applies nothing, so settings keep their earlier values.
     */
    private ErrorCode fetchSettings() {
        try {
            // lets the compiler accept the checked catch below
            if (false) {
                throw (MessageMismatchException) null;
            }
            applyValues(loadSettings());
            return ErrorCode.NONE;
        } catch (ChannelException e2) {
            e2.printStackTrace();
        } catch (JSONException e3) {
            e3.printStackTrace();
        } catch (MessageIdMismatchException e4) {
            e4.printStackTrace();
        } catch (InvalidReturnException e5) {
            e5.printStackTrace();
        } catch (MessageMismatchException e6) {
            e6.printStackTrace();
        }
        return ErrorCode.GENERAL;
    }

    /**
     * Selects each incoming value on the Setting with the same key and silently ignores keys that
     * have none. For example, {"iso": 400} does nothing unless options already created an "iso"
     * Setting.
     */
    private void applyValues(Map values) {
        Setting currentSetting;
        for (String key : (Set<String>) values.keySet()) {
            Object value = values.get(key);
            currentSetting = (Setting) settings.get(key);
            if (currentSetting != null) {
                currentSetting.selectValue(value);
            }
        }
    }

    /**
     * For example, "resolution_discrete" becomes "resolution", and the option's own key is reset
     * to match; the text is removed wherever it appears, not only at the end. An existing Setting
     * is updated in place with copyFrom, so objects already handed out by getValue see the new
     * options. Otherwise the option object itself is stored.
     */
    private void mergeOptions(Map options) {
        Setting currentSetting;
        for (String key : (Set<String>) options.keySet()) {
            Setting option = (Setting) options.get(key);
            if (key.contains("_discrete")) {
                key = key.replace("_discrete", "");
                option.setKey(key);
            }
            currentSetting = (Setting) settings.get(key);
            if (currentSetting != null) {
                currentSetting.copyFrom(option);
            } else {
                settings.put(key, option);
            }
        }
    }

    public final DevInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    public final SupportedModes getProfile() {
        return this.profile;
    }

    /**
     * Never returns null: a missing key yields the shared UNKNOWN_VALUE.
     */
    public final Setting getValue(String key) {
        Setting value = (Setting) this.settings.get(key);
        if (value == null) {
            return UNKNOWN_VALUE;
        }
        return value;
    }

    public final WifiConfig getWifiSettings() {
        return this.wifiSettings;
    }

    /**
     * Drops every stored setting; called after a reset to defaults.
     */
    public final void clearSettings() {
        this.settings.clear();
    }

    /**
     * Commands 9, 17, 18, 100 and 101 store their data when errorCode is 0 and keep listening; any
     * other errorCode flags a failure. Command 17814 loads capture modes and ends profiling. Other
     * commands change nothing. For example, command 18 with errorCode 0 only replaces wifiSettings
     * and posts nothing, while 17814 unregisters this listener and posts 259 with 0.
     */
    public void onEvent(CommandEvent event) {
        boolean finished = false;
        boolean error = false;
        if (event.requestId == this.eventId) {
            switch (event.command) {
                case 9:
                    if (event.errorCode == 0) {
                        this.deviceInfo = (DevInfo) event.data;
                        break;
                    }
                    Logger.error(TAG, "Failed profiling: device info");
                    error = true;
                    finished = true;
                    break;
                case 17:
                    if (event.errorCode == 0) {
                        this.wifiStatus = (EmptyBean) event.data;
                        break;
                    }
                    Logger.error(TAG, "Failed profiling: wifi status");
                    error = true;
                    finished = true;
                    break;
                case 18:
                    if (event.errorCode == 0) {
                        this.wifiSettings = (WifiConfig) event.data;
                        break;
                    }
                    Logger.error(TAG, "Failed profiling: wifi settings");
                    error = true;
                    finished = true;
                    break;
                case 100:
                    if (event.errorCode == 0) {
                        mergeOptions((Map) event.data);
                        break;
                    }
                    Logger.error(TAG, "Failed profiling: fetch options");
                    error = true;
                    finished = true;
                    break;
                case 101:
                    if (event.errorCode == 0) {
                        applyValues((Map) event.data);
                        break;
                    }
                    Logger.error(TAG, "Failed profiling: fetch settings");
                    error = true;
                    finished = true;
                    break;
                case 17814:
                    this.profile.loadCaptureModes(this.context.getDeviceContext());
                    finished = true;
                    break;
                default:
                    break;
            }
            // error is checked first because a failure also sets finished. Both paths stop
            // listening before message 259; its second argument is -1 on failure and 0 on
            // success.
            if (error) {
                this.context.getDeviceContext().unregisterListener(this);
                this.context.getDeviceContext().postEvent(new EventMessage(259, -1));
            } else if (finished) {
                this.context.getDeviceContext().unregisterListener(this);
                this.context.getDeviceContext().postEvent(new EventMessage(259, 0));
            }
        }
    }

    public abstract boolean isEnabled();

    /**
     * Refreshes options and then values, ignoring both error codes, and reports ready in every
     * case.
     */
    @Override
    public final boolean isReady() {
        fetchOptions();
        fetchSettings();
        return true;
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    /**
     * Runs the base cleanup first, then empties settings so the next profile starts from nothing,
     * and restores the shared defaults.
     */
    @Override
    public final void onFinish() {
        super.onFinish();
        this.settings.clear();
        this.wifiSettings = DEFAULT_WIFI_SETTINGS;
        this.wifiStatus = DEFAULT_WIFI_STATUS;
        this.deviceInfo = DEFAULT_DEVICE_INFO;
        // Stops receiving device events, as CollectionListCache.onFinish does.
        this.context.getDeviceContext().unregisterListener(this);
    }

    /**
     * Each step runs only if the one before it returned NONE. For example, if device info loads
     * but Wi-Fi settings fail, the holder comes back with GENERAL, and options, values and capture
     * modes are skipped. Wi-Fi status is set only through onEvent command 17, never here.
     */
    @Override
    public final StatusHolder getStatusHolder() {
        StatusHolder status = new StatusHolder();
        status.state = fetchDeviceInfo();
        if (status.state == ErrorCode.NONE) {
            status.state = fetchWifiSettings();
        } else {
            return status;
        }
        if (status.state == ErrorCode.NONE) {
            status.state = fetchOptions();
        } else {
            return status;
        }
        if (status.state == ErrorCode.NONE) {
            status.state = fetchSettings();
        } else {
            return status;
        }
        if (status.state == ErrorCode.NONE) {
            this.profile.loadCaptureModes(this.context.getDeviceContext());
        }
        return status;
    }

    /**
     * Each load hook may throw the four checked exceptions, which the fetch methods turn into
     * GENERAL. loadOptions must map keys to Setting objects; loadSettings maps keys to the raw
     * values handed to selectValue.
     */
    public abstract DevInfo loadDeviceInfo() throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    public abstract WifiConfig loadWifiSettings() throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    public abstract Map loadOptions() throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    public abstract Map loadSettings() throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    public abstract boolean isRecording();

    public abstract boolean isConnected();

    public abstract boolean isReady2();

    public abstract int getMaxCount();

    public abstract int getCount();

    public abstract Setting getStatus();

    public abstract void setMode(boolean enabled, int value);

    public abstract Setting getStorage();

    public abstract void setFlag(boolean enabled, int value);

    public abstract Setting getResolution();

    public abstract Setting getFormat();

    public abstract Setting getSize();

    public abstract Setting getQuality();

    public abstract Setting getBitrate();

    public abstract Setting getFrame();

    public abstract Setting getZoom();

    public abstract Setting getExposure();
}
