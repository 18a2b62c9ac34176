/*
 * A thin front end for UpdateManager. Lookups and saves go straight to the database. Check
 * requests become TaskMessages handed to manager.handler for ServiceHandler: type 2 for a general
 * check and type 12 for a check on a given device.
 */
package com.jaltatia.wearablecamera.update;

import android.content.Context;

import com.jaltatia.wearablecamera.core.DeviceContext;

public final class UpdateHelper {
    public UpdateManager manager;

    public UpdateHelper(Context context) {
        this.manager = new UpdateManager(context);
    }

    public final UpdateInfo getByHwId(String hwId) {
        return this.manager.getByHwId(hwId);
    }

    public final void startTask(int value, int arg) {
        UpdateManager updateManager = this.manager;
        TaskMessage taskMessage = new TaskMessage();
        taskMessage.arg = arg;
        taskMessage.value = value;
        taskMessage.type = 2;
        updateManager.handler.dispatchRequest(taskMessage);
    }

    public final void startTaskOnDevice(int value, DeviceContext deviceContext, int arg) {
        UpdateManager updateManager = this.manager;
        // The device must be stored before dispatching, because the type 12 handler reads
        // manager.device when it runs.
        updateManager.device = deviceContext;
        TaskMessage taskMessage = new TaskMessage();
        taskMessage.arg = arg;
        taskMessage.value = value;
        taskMessage.type = 12;
        updateManager.handler.dispatchRequest(taskMessage);
    }

    public final void save(UpdateInfo updateInfo) {
        this.manager.save(updateInfo);
    }
}
