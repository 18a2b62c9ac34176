/*
 * Camera page whose metering values map to localized labels by substring: meter_center,
 * meter_average and meter_spot are checked in that order, and null or unmatched values give an
 * empty string. Other values are shown via String.valueOf, so null prints "null".
 */
package com.jaltatia.wearablecamera.ui.settings.items;

import com.jaltatia.wearablecamera.R;

public final class MeterModeSetting extends CameraSettingFragment {
    @Override
    protected final String formatValue(Object value) {
        return String.valueOf(value);
    }

    @Override
    protected final void loadDefaults() {
        // The reset is sent as a default_setting value tagged with requestId, so its reply takes
        // the reset branch of onEventMainThread.
        deviceManager.setValue("default_setting", "on", requestId);
    }

    @Override
    protected final String formatSecondary(Object value) {
        return String.valueOf(value);
    }

    @Override
    protected final String formatMeterMode(Object value) {
        String mode = "";
        if (value != null) {
            String meterMode = (String) value;
            if (meterMode.contains("meter_center")) {
                mode = activity.getString(R.string.setting_meterMode_center);
            } else if (meterMode.contains("meter_average")) {
                mode = activity.getString(R.string.setting_meterMode_average);
            } else if (meterMode.contains("meter_spot")) {
                mode = activity.getString(R.string.setting_meterMode_spot);
            }
        }
        return mode;
    }
}
