/*
 * Receives callbacks from the download service and turns each one into a ServiceMessage of type
 * 26, which is passed to manager.handler. ServiceHandler posts type 26 results as an ObjectHolder.
 * Each callback sets its own state value and puts the task id in taskIdLong. Completion is the
 * only callback that does more: it removes the task from the service and records where the
 * downloaded file is before it reports.
 */
package com.jaltatia.wearablecamera.update;

import android.os.RemoteException;

import com.jaltatia.wearablecamera.app.service.DownloadClientStub;
import com.jaltatia.wearablecamera.utils.CommonUtils;

public final class DownloadCallback extends DownloadClientStub {
    /**
     * Shared with DownloadConnection and ServiceHandler. It gives access to the bound service and
     * to the manager's database, context and handler.
     */
    final DownloadServiceController controller;

    public DownloadCallback(DownloadServiceController downloadServiceController) {
        controller = downloadServiceController;
    }

    @Override
    public final void onTaskWaiting(long taskId) {
        ServiceMessage serviceMessage = new ServiceMessage();
        serviceMessage.taskIdLong =  taskId;
        serviceMessage.progress = 0;
        serviceMessage.errorCode = 0;
        serviceMessage.state = 3;
        serviceMessage.type = 26;
        controller.manager.handler.dispatchResult(serviceMessage);
    }

    @Override
    public final void onTaskStarted(long taskId, int progress) {
        ServiceMessage serviceMessage = new ServiceMessage();
        serviceMessage.taskIdLong =  taskId;
        serviceMessage.progress = progress;
        serviceMessage.errorCode = 0;
        serviceMessage.state = 1;
        serviceMessage.type = 26;
        controller.manager.handler.dispatchResult(serviceMessage);
    }

    @Override
    public final void onTaskCompleted(long taskId) throws RemoteException {
        controller.service.removeTask(taskId);
        // The row has to be looked up before taskId is set to -1. getByTaskId matches on the
        // stored id, and the saved row no longer carries that id afterwards.
        UpdateInfo infoByTaskId = controller.manager.database.getByTaskId(taskId);
        infoByTaskId.taskId = -1;

        // A row whose hwId is "app" points at the storage path itself. Every other hwId gets a
        // file path built from its appUrl.
        if(infoByTaskId.hwId.equals("app")){
            infoByTaskId.downloadedFilePath = CommonUtils.getFirmwareStoragePath(controller.manager.context);
        }else {
            infoByTaskId.downloadedFilePath = CommonUtils.getFirmwareFilePath(controller.manager.context, infoByTaskId.appUrl);
        }
        controller.manager.save(infoByTaskId);

        ServiceMessage serviceMessage = new ServiceMessage();
        serviceMessage.taskIdLong =  taskId;
        serviceMessage.progress = 0;
        serviceMessage.errorCode = 0;
        serviceMessage.state = 4;
        serviceMessage.type = 26;

        controller.manager.handler.dispatchResult(serviceMessage);
    }

    @Override
    public final void onTaskError(long taskId, int errorCode) {
        ServiceMessage serviceMessage = new ServiceMessage();
        serviceMessage.taskIdLong =  taskId;
        serviceMessage.progress = 0;
        // The service's error code is passed through unchanged. Every other callback leaves
        // errorCode at 0.
        serviceMessage.errorCode =errorCode;
        serviceMessage.state = 5;
        serviceMessage.type = 26;

        controller.manager.handler.dispatchResult(serviceMessage);
    }

    @Override
    public final void onTaskCancelled(long taskId) {
        ServiceMessage serviceMessage = new ServiceMessage();
        serviceMessage.taskIdLong =  taskId;
        serviceMessage.progress = 0;
        serviceMessage.errorCode =0;
        serviceMessage.state = 2;
        serviceMessage.type = 26;

        controller.manager.handler.dispatchResult(serviceMessage);
    }

    @Override
    public final void onTaskProgress(long taskId, int progress) {
        ServiceMessage serviceMessage = new ServiceMessage();
        serviceMessage.taskIdLong =  taskId;
        serviceMessage.progress = progress;
        serviceMessage.errorCode =0;
        // Progress ticks use the same type 26 with state 6. Listeners must read state to tell them
        // apart from the waiting, start, cancel, error and completion messages.
        serviceMessage.state = 6;
        serviceMessage.type = 26;

        controller.manager.handler.dispatchResult(serviceMessage);
    }
}
