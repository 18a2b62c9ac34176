/*
 * Camera page whose resolution options are JSON objects with width and height. Metering labels
 * match the bare words center, average and spot, checked in that order, so the first match wins;
 * null or unmatched values give an empty string.
 */
package com.jaltatia.wearablecamera.ui.settings.items;

import com.jaltatia.wearablecamera.R;

import org.json.JSONObject;

public final class ResolutionSetting extends CameraSettingFragment {

    @Override
    protected final String formatValue(Object param) {
        String resol = "";
        if (param != null) {
            // Any value that is not a JSONObject fails this cast. optInt gives 0 for a missing
            // key: {"width":1920,"height":1080} shows 1920x1080, a missing height shows 1920x0,
            // and null shows an empty string.
            JSONObject levelObj = (JSONObject) param;
            int w = levelObj.optInt("width");
            int h = levelObj.optInt("height");
            resol = new StringBuffer().append(w).append("x").append(h)
                    .toString();

        }
        return resol;
    }

    @Override
    protected final void loadDefaults() {
        // The reset is tagged with requestId, so the reply lands in the reset branch
        // of onEventMainThread.
        deviceManager.reset(requestId);
    }

    @Override
    protected final String formatSecondary(Object param) {
        return String.valueOf(param);
    }

    @Override
    protected final String formatMeterMode(Object param) {
        String mode = "";
        if (param != null) {
            String meterMode = (String) param;
            if (meterMode.contains("center")) {
                mode = activity.getString(R.string.setting_meterMode_center);
            } else if (meterMode.contains("average")) {
                mode = activity.getString(R.string.setting_meterMode_average);
            } else if (meterMode.contains("spot")) {
                mode = activity.getString(R.string.setting_meterMode_spot);
            }
        }
        return mode;
    }
}
