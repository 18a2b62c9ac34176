/*
 * Holds one device setting: its key, its label, the OptionList of allowed values and the index of
 * the current value. Changing it is asynchronous. applyIndex records the wanted index and
 * callback, takes a fresh request id, registers this Setting with its owning DeviceContext and
 * sends the value through the system module. When a CommandEvent with that request id arrives on
 * the main thread, the setting unregisters, commits the pending index only on error code 0, and
 * passes the code to the callback.
 */
package com.jaltatia.wearablecamera.core.beans;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.CommandEvent;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.utils.Logger;

public class Setting {

    private static final String TAG = Setting.class.getSimpleName();

    public DeviceContext owner;
    public String key;
    public String label;
    public OptionList options;
    /**
     * -1 means no value is selected yet; isSwitchable and getValue both treat it as unknown.
     */
    public int currentIndex = -1;
    public int sessionId;
    /**
     * Index sent in the latest request, copied to currentIndex only after the device reports
     * success.
     */
    public int pendingIndex;
    public SettingCallback callback;

    /**
     * Leaves owner and options null, so applyIndex would throw until copyFrom or direct assignment
     * supplies them.
     */
    public Setting(final String namedKey) {
        this.key = namedKey;
        this.owner = null;
    }
    
    public Setting(DeviceContext deviceContext, String mkey, String mlabel, OptionList optionList) {
        key = mkey;
        label = mlabel;
        options = optionList;
        owner = deviceContext;
    }
    
    /**
     * Copies owner, key, label and options only; currentIndex, the pending request state and
     * callback stay as they were.
     */
    public final void copyFrom(Setting another) {
        owner = another.owner;
        key = another.key;
        label = another.label;
        options = another.options;
    }
    
    public final void setKey(String akey) {
        key = akey;
    }

    /**
     * Logs and returns -1 when options is null, so callers treat a missing list the same as an
     * unknown value.
     */
    private int indexOf(Object value) {
        if (options == null) {
            Logger.error(TAG, "Null options");
            return -1;
        } else {
            return options.indexOf(value);
        }
    }
    
    /**
     * Needs a known current value and at least two options to switch between.
     */
    public final boolean isSwitchable() {
        return currentIndex >= 0 && options != null && options.getCount() > 1;
    }
    
    /**
     * Changes only the local index; nothing is sent to the device and no callback runs.
     */
    public final boolean selectValue(final Object value) {
        final int index = indexOf(value);
        if (index >= 0) {
            currentIndex = index;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rejects values that are not in options before anything is sent. Otherwise it applies the
     * value and returns true whatever the device later answers.
     */
    public final boolean selectAndApply(final Object value, final SettingCallback callback) {
        final int index = indexOf(value);
        if (index < 0) {
            Logger.error(TAG, "Invalid option:" + value);
            return false;
        } else {
            applyIndex(index, callback);
            return true;
        }
    }

    /**
     * Requires options and owner to be set. A null value at index is logged and yields false with
     * no request sent; otherwise the result is always true. When options include "on" or "off",
     * owner.resetDevice runs right after the value is sent.
     */
    public final boolean applyIndex(int index, final SettingCallback callback) {
        boolean result = false;
        Object sendValue = options.getValue(index, null);
        if (sendValue == null) {
            Logger.error(TAG, "Invalid option:" + sendValue);
        } else {
            this.callback = callback;
            this.pendingIndex = index;        
            // A fresh id lets onEventMainThread pick this request's reply out of every
            // CommandEvent it receives.
            this.sessionId = WearableCameraApplication.getInstance().nextRequestId();

            // Checked first so that repeated applies don't register the same listener twice.
            if (!owner.isRegistered(this)) {
                owner.registerListener(this);
            }
            owner.getSystemModule().setValue(this.key, sendValue, sessionId);
            if (indexOf("on") != -1 || indexOf("off") != -1) {
                result = true;
            }
            if (result) {
                owner.resetDevice();
            }
            result = true;
        }

        return result;
    }

    public final OptionList getOptions() {
        return options;
    }
    
    public final int getIndex() {
        return currentIndex;
    }
    
    /**
     * A setting without options counts as enabled.
     */
    public final boolean isEnabled() {
        return options == null ? true : options.enabled;
    }

    public final Object getValue() {
        if (currentIndex >= 0) {
            return options.getValue(currentIndex, null);
        } else {
            return null;
        }        
    }

    /**
     * Replies for other request ids are ignored. The listener is removed before the callback runs,
     * so an applyIndex called from inside the callback can register again. Exceptions from the
     * callback, including those from a null callback, are logged instead of escaping.
     */
    public void onEventMainThread(CommandEvent event) {
        if (event.requestId == sessionId) {
            owner.unregisterListener(this);
            if (event.errorCode == 0) {
                currentIndex = pendingIndex;
            }

            try {
                callback.onResult(event.errorCode);
            } catch (Exception e) {
                Logger.error(TAG, "Failed to call setting callback", e);
            }
        }
    }
}
