/*
 * Completes the bind started by ServiceHandler. When the download service connects, it stores the
 * service interface on the controller and registers the controller's callback so that events reach
 * DownloadCallback. It then reports a type 28 result carrying the task id that was saved before
 * binding.
 */
package com.jaltatia.wearablecamera.update;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.jaltatia.wearablecamera.app.service.DownloadServiceStub;

final class DownloadConnection implements ServiceConnection {
    final DownloadServiceController controller;

    DownloadConnection(DownloadServiceController downloadServiceController) {
        controller = downloadServiceController;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        controller.service = DownloadServiceStub.asInterface(iBinder);
        // A failed registration is only logged, and the type 28 result is still dispatched.
        try {
            controller.service.setClientCallback(controller.callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        ServiceMessage serviceMessage = new ServiceMessage();
        serviceMessage.type = 28;
        serviceMessage.taskId = controller.pendingTaskId;
        controller.manager.handler.dispatchResult(serviceMessage);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
    }
}
