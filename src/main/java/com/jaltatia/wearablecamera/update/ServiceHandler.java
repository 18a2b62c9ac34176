/*
 * Runs on the given looper and handles two kinds of message. Messages whose what is 10 carry a
 * TaskMessage, and its type picks the action. The action can be an update check, an install or
 * version notice, or a call on the bound download service: query, add, pause, resume or remove a
 * task, or bind or unbind. Messages whose what is 20 carry a ServiceMessage result, which is
 * mapped to an event code and posted on the default EventBus. Most download actions report back by
 * building a ServiceMessage and handing it to manager.handler.
 */
package com.jaltatia.wearablecamera.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.app.service.DownloadService;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.LatestDevInfo;
import com.jaltatia.wearablecamera.db.DeviceSelector;

import de.greenrobot.event.EventBus;

final class ServiceHandler extends Handler {
    final RequestDispatcher owner;

    public ServiceHandler(RequestDispatcher requestDispatcher, Looper looper) {
        super(looper);
        owner = requestDispatcher;
    }

    @Override
    public final void handleMessage(Message msg) {
        // i is the event code for what 20. It starts at 2, so a type 2 result whose result is 2
        // falls through with code 2. i2 stays 0 and is used only by the type 26 branch, whose code
        // is never posted.
        int i = 2;
        int i2 = 0;
        ServiceMessage serviceMessage;
        switch (msg.what) {
            case 10:
                RequestDispatcher requestDispatcher = owner;
                TaskMessage taskMessage = (TaskMessage)msg.obj;
                switch(taskMessage.type){
                    // Types 2 and 3 hand off to UpdateChecker. startChecks receives the whole
                    // message, and checkUpdates takes no arguments.
                    case 2:
                        requestDispatcher.manager.dispatcher.startChecks(taskMessage);
                        return;

                    case 3:
                        requestDispatcher.manager.dispatcher.checkUpdates();
                        return;

                    case 11:
                        // Type 11 checks against the devices selected from the user session. Value
                        // 1 checks the app, 2 the camera and 3 the dock. Any other value does
                        // nothing.
                        UpdateStatusChecker settings = requestDispatcher.manager.settings;
                        LatestDevInfo device = DeviceSelector.selectDevices(WearableCameraApplication.getInstance().getUserSession());
                        switch(taskMessage.value){
                            default:
                                return;

                            case 1:
                                settings.checkApp(taskMessage.arg);
                                return;

                            case 2:
                                settings.checkDevice(device.camera, taskMessage.arg);
                                return;

                            case 3:
                                settings.checkDevice(device.dock, taskMessage.arg);
                                break;
                        }
                        return;

                    case 12: 
                        UpdateStatusChecker settings1 = requestDispatcher.manager.settings;
                        DevInfo devInfo;
                        // Type 12 uses the device bean of the DeviceContext set by
                        // UpdateHelper.startTaskOnDevice instead. The bean is null when no device
                        // or bean is set, and values 2 and 3 both check that same bean.
                        if(settings1.manager.device != null && settings1.manager.device.getDeviceBean() != null)
                            devInfo = settings1.manager.device.getDeviceBean();
                        else
                            devInfo = null;
                        switch(taskMessage.value){
                            default:
                                return;

                            case 1:
                                settings1.checkApp(taskMessage.arg);
                                return;

                            case 2:
                                settings1.checkDevice(devInfo, taskMessage.arg);
                                return;

                            case 3:
                                settings1.checkDevice(devInfo, taskMessage.arg);
                                break;
                        }
                        return;

                    case 31: 
                        // Types 31 and 32 pass the message unchanged to UpgradeNotifier.
                        requestDispatcher.manager.serviceOps.sendInstalled(taskMessage);
                        return;

                    case 32: 
                        requestDispatcher.manager.serviceOps.sendVersionCheck(taskMessage);
                        return;

                    case 21:
                        DownloadServiceController downloadServiceController = requestDispatcher.manager.serviceController;
                        // These defaults apply while the service is not bound: state 2 and a speed
                        // of 0. If a RemoteException is thrown after getProgress succeeds, the
                        // progress read so far is kept and the speed stays 0.
                        int j = 0;
                        int j1 = 2;
                        try
                        {
                            if(downloadServiceController.service != null)
                            {
                                j1 = downloadServiceController.service.getProgress(taskMessage.info.taskId);
                                j = downloadServiceController.service.getSpeed(taskMessage.info.taskId);
                            }
                        }
                        catch(RemoteException remoteexception1)
                        {
                            remoteexception1.printStackTrace();
                        }
                        serviceMessage = new ServiceMessage();
                        // The result puts the service's progress into state and its speed into
                        // progress, and echoes the caller's arg as taskId. Type 21 listeners must
                        // read the fields that way.
                        serviceMessage.state = j1;
                        serviceMessage.taskId = taskMessage.arg;
                        serviceMessage.progress = j;
                        serviceMessage.type = 21;
                        downloadServiceController.manager.handler.dispatchResult(serviceMessage);
                        return;

                    case 22:
                        DownloadServiceController downloadServiceController1 = requestDispatcher.manager.serviceController;
                        // The id starts at -1, so a RemoteException still leaves a defined id.
                        // That -1 is saved on the info and reported; the request is not dropped.
                        long l1 = -1L;
                        try
                        {
                            l1 = downloadServiceController1.service.addDownloadTask(taskMessage.info.appUrl, taskMessage.info.hwId);
                        }
                        catch(RemoteException remoteexception)
                        {
                            remoteexception.printStackTrace();
                        }
                        taskMessage.info.taskId = l1;
                        // The new task id is saved before the type 27 result goes out, so
                        // DownloadCallback can later find the row with getByTaskId.
                        downloadServiceController1.manager.save(taskMessage.info);
                        serviceMessage = new ServiceMessage();
                        serviceMessage.taskIdLong = l1;
                        serviceMessage.taskId = taskMessage.arg;
                        serviceMessage.type = 27;
                        downloadServiceController1.manager.handler.dispatchResult(serviceMessage);
                        return;

                    case 23:
                        DownloadServiceController downloadServiceController4 = requestDispatcher.manager.serviceController;
                        try
                        {
                            // Pause and resume report no result, and a RemoteException is only
                            // logged.
                            downloadServiceController4.service.pauseTask(taskMessage.info.taskId);
                        }
                        catch(RemoteException remoteexception4)
                        {
                            remoteexception4.printStackTrace();
                            return;
                        }
                        return;

                    case 25:
                        DownloadServiceController downloadServiceController3 = requestDispatcher.manager.serviceController;
                        try
                        {
                            downloadServiceController3.service.resumeTask(taskMessage.info.taskId);
                        }
                        catch(RemoteException remoteexception3)
                        {
                            remoteexception3.printStackTrace();
                            return;
                        }
                        return;

                    case 24: 
                        DownloadServiceController downloadServiceController2 = requestDispatcher.manager.serviceController;
                        try
                        {
                            downloadServiceController2.service.removeTask(taskMessage.info.taskId);
                        }
                        catch(RemoteException remoteexception2)
                        {
                            remoteexception2.printStackTrace();
                        }
                        // Unlike pause and resume, removal always reports a type 29 result
                        // carrying arg, even when the remote call failed.
                        serviceMessage = new ServiceMessage();
                        serviceMessage.type = 29;
                        serviceMessage.taskId = taskMessage.arg;
                        downloadServiceController2.manager.handler.dispatchResult(serviceMessage);
                        return;

                    case 26:
                        DownloadServiceController downloadServiceController5 = requestDispatcher.manager.serviceController;
                        // unbindService is called only when the earlier bindService returned true.
                        if(downloadServiceController5.bound)
                            downloadServiceController5.manager.context.unbindService(downloadServiceController5.connection);
                        break;

                    case 27: 
                        DownloadServiceController downloadServiceController6 = requestDispatcher.manager.serviceController;
                        // pendingTaskId must be set before binding, because DownloadConnection
                        // reads it when the connection arrives to fill in the type 28 result.
                        downloadServiceController6.pendingTaskId = taskMessage.arg;
                        Intent intent = new Intent(downloadServiceController6.manager.context, DownloadService.class);
                        // The service is both started and bound, so it keeps running after an
                        // unbind. bound keeps the value returned by bindService for the later
                        // unbind.
                        downloadServiceController6.manager.context.startService(intent);
                        downloadServiceController6.bound = downloadServiceController6.manager.context.bindService(intent, downloadServiceController6.connection, Context.BIND_AUTO_CREATE);
                        return;
                }
                return;

            case 20:
                RequestDispatcher requestDispatcher1 = owner;
                serviceMessage = (ServiceMessage)msg.obj;
                // Maps result types to event codes. For example, type 3 posts IntObjectHolder(4,
                // msg), type 2 with result 3 posts code 3, and an unlisted type posts 0.
                switch (serviceMessage.type) {
                    default:
                        i = 0;
                        break;
                    case 2:
                        switch (serviceMessage.result) {
                            case 1:
                                i = 1;
                                break;

                            case 2:
                                break;

                            case 3:
                                i = 3;
                                break;

                            default:
                                i = 0;
                                break;
                        }
                        break;

                    case 3:
                        i = 4;
                        break;

                    case 11:
                        i = 5;
                        break;

                    case 21:
                        i = 6;
                        break;

                    case 26:
                        // Download-state results are posted as an ObjectHolder, not an
                        // IntObjectHolder, so the check below skips the second post.
                        ObjectHolder objectHolder = new ObjectHolder(serviceMessage);
                        EventBus.getDefault().post(objectHolder);
                        i = i2;
                        break;

                    case 27:
                        i = 8;
                        break;

                    case 28:
                        i = 9;
                        break;

                    case 29:
                        i = 10;
                        break;

                    case 31:
                        i = 20;
                        break;

                    case 32:
                        i = 21;
                        break;
                }
                if (serviceMessage.type != 26) {
                    EventBus.getDefault().post(new IntObjectHolder(i, serviceMessage));
                    return;
                }
                break;
        }
    }
}
