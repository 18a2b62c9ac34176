/*
 * Turns an asynchronous device initialisation into a blocking call. loadDevice creates a device
 * context, registers itself as listener, starts init with a fresh request id, then waits on its
 * own monitor until onEvent stores the LoadingEvent whose seq matches that id. Both methods lock
 * the loader, and wait releases that lock so onEvent can run and wake the caller; only one load
 * runs at a time per loader.
 */
package com.jaltatia.wearablecamera.device;

import com.jaltatia.wearablecamera.app.UserSession;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.DeviceContextFactory;
import com.jaltatia.wearablecamera.core.LoadingEvent;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.utils.Logger;

public class DeviceLoader {

    private static final String TAG = DeviceLoader.class.getSimpleName();
    private volatile int requestId;
    private volatile LoadingEvent response;
    
    /**
     * 同步获取创建设备上下文结果
     */
    public final synchronized LoadResult loadDevice(DevInfo devInfo) {
        Logger.flush();
        LoadResult result = new LoadResult(this);
        UserSession userSession = WearableCameraApplication.getInstance().getUserSession();
        if (userSession != null) {
            DeviceContext devContext = DeviceContextFactory.create(devInfo);
            if (devContext == null) {
                
                Logger.error(TAG,  "Cann't create device context");
                // A blank event with no devContext tells the caller the load never started.
                result.event = new LoadingEvent();
                return result;
            }

            requestId = (WearableCameraApplication.getInstance()).nextRequestId();
            // Cleared before init so the wait loop ends only on the answer to this call.
            response = null;
            // Registered before initDevice so the loading event for this id reaches this loader.
            devContext.registerListener(this);
            devContext.initDevice(requestId);

            // 等待
            while (response == null) {
                try {
                    this.wait(30000);
                } catch (Exception e) { }
            }
            
            devContext.unregisterListener(this);
            if (response.errno == 0) {
                // What the device told about itself at init goes with it into the history.
                DevInfo profile = devContext.getSystemModule().getQueue().getDeviceInfo();
                devInfo.name = profile.name;
                devInfo.description = profile.description;
                devInfo.productId = profile.productId;
                devInfo.vendorId = profile.vendorId;
                devInfo.hwId = profile.hwId;
                devInfo.hwVersion = profile.hwVersion;
                devInfo.swVersion = profile.swVersion;
            }
            result.event = response;
            result.devContext = devContext;
        } else {
            Logger.error(TAG,  "UserContext is not set");
            result.event = new LoadingEvent();
        }
        
        return result;
    }

    public void onEvent(LoadingEvent event) {
        synchronized (this) {
            // 校验Response参数
            if (requestId != event.seq) {
                return;
            }
            response = event;
            notifyAll();
        }
    }

}
