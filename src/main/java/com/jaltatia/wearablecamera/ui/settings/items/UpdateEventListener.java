/*
 * EventBus subscriber that hands firmware-check replies to its page. Messages whose taskId differs
 * from the page's cameraId are dropped; code 5 passes result.flag as the new-firmware flag, with
 * the device's swVersion or, when the bean or version is null, the default version string. Other
 * codes are ignored.
 */
package com.jaltatia.wearablecamera.ui.settings.items;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.update.IntObjectHolder;
import com.jaltatia.wearablecamera.update.ServiceMessage;

public final class UpdateEventListener {
    final BaseSettingFragment owner;

    UpdateEventListener(BaseSettingFragment owner) {
        this.owner = owner;
    }

    public final void onEventMainThread(IntObjectHolder event) {
        ServiceMessage result = (ServiceMessage) event.data;

        if (result.taskId != owner.cameraId) {
            return;
        }

        switch (event.code) {
            case 5:
                DevInfo devInfo = owner.getSettingsHost().getHostActivity().getDeviceContext().getDeviceBean();
                String fwVer = "";
                if (devInfo != null && devInfo.swVersion != null) {
                    fwVer = devInfo.swVersion;
                } else {
                    fwVer = owner.getContext().getResources().getString(R.string.setting_device_default_version);
                }
                owner.updateFwVersion(result.flag, fwVer);
                break;

            default:
                break;
        }
    }

}
