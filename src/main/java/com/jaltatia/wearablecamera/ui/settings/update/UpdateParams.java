/*
 * Holds the context, view and update record that a controller reads through params; all three
 * fields are public and can be reassigned.
 */
package com.jaltatia.wearablecamera.ui.settings.update;

import android.content.Context;

import com.jaltatia.wearablecamera.update.UpdateInfo;

public final class UpdateParams {

    public UpdateView device;
    public UpdateInfo updateInfo;
    public Context context;

    public UpdateParams(Context context, UpdateView device, UpdateInfo updateInfo) {
        this.context = context;
        this.device = device;
        this.updateInfo = updateInfo;
    }
}
