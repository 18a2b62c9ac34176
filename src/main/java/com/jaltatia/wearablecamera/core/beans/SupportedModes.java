/*
 * Caches the mode names a device accepts, read from the option lists of three settings on the
 * DeviceProfiler reached through the DeviceContext's system module. Status options fill
 * captureModes, storage options fill previewModes and resolution options fill livePreviewModes.
 * loadCaptureModes is the only public loader and fills all three in that order. When a setting or
 * its options are missing, the matching array keeps its earlier contents, null at first, and a
 * null array makes every mode in that family unsupported.
 */
package com.jaltatia.wearablecamera.core.beans;

import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.DeviceProfiler;
import com.jaltatia.wearablecamera.utils.Logger;

public class SupportedModes {

    private static final String TAG = SupportedModes.class.getSimpleName();

    public String[] previewModes;

    public String[] captureModes;
    
    public String[] livePreviewModes;


    /**
     * A null array contains nothing. value itself must be non-null, since equals is called on it.
     */
    private static boolean contains(final String[] array, final String value) {
        if (array == null) {
            return false;
        }
        for (int i = 0; i < array.length; i++) {
            if (value.equals(array[i])) {
                return true;
            }
        }
        return false;
    }
    
    private void loadPreviewModes(DeviceContext deviceProfile) {
        DeviceProfiler systemModule = deviceProfile.getSystemModule().getQueue();
        if (systemModule.getStorage() != null && systemModule.getStorage().getOptions() != null) {
            OptionList list = systemModule.getStorage().getOptions();
            previewModes = new String[list.getCount()];
            for (int i = 0; i < list.getCount(); i++) {
                // String.valueOf turns each option into text whatever its type, unlike the casts
                // used for the other two lists.
                previewModes[i] = String.valueOf(list.getValue(i, ""));
                Logger.flush();
            }
        } else {
            Logger.flush();
        }
    }
    
    private void loadLivePreviewModes(DeviceContext deviceProfile) {
        DeviceProfiler systemModule = deviceProfile.getSystemModule().getQueue();
        if (systemModule.getResolution() != null && systemModule.getResolution().getOptions() != null) {
            OptionList list = systemModule.getResolution().getOptions();
            livePreviewModes = new String[list.getCount()];
            for (int i = 0; i < list.getCount(); i++) {
                // A plain cast, so an option value that isn't a String throws ClassCastException
                // here.
                livePreviewModes[i] = (String) list.getValue(i, "");
                Logger.flush();
            }
        } else {
            Logger.flush();
        }
    }

    public final void loadCaptureModes(DeviceContext deviceProfile) {
        DeviceProfiler systemModule = deviceProfile.getSystemModule().getQueue();
        if (systemModule.getStatus() != null && systemModule.getStatus().getOptions() != null) {
            OptionList list = systemModule.getStatus().getOptions();
            captureModes = new String[list.getCount()];
            for (int i = 0; i < captureModes.length; i++) {
                // Same cast as for live preview modes: a non-String option throws.
                captureModes[i] = (String) list.getValue(i, "");
                Logger.flush();
            }
        } else {
            Logger.flush();
        }
        loadPreviewModes(deviceProfile);
        loadLivePreviewModes(deviceProfile);
    }

    public final boolean supportsCaptureMode(final String mode) {
        return contains(captureModes, mode);
    }

    public final boolean supportsPreviewMode(final String mode) {
        // "idle" is always accepted, even before previewModes is loaded.
        return "idle".equals(mode) || contains(previewModes, mode);
    }
    
    public final boolean supportsLivePreviewMode(final String mode) {
        return contains(livePreviewModes, mode);
    }   
    
}
