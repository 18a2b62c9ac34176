/*
 * Process-wide singleton that turns Wi-Fi and device operations into DevRequest objects with
 * numeric type codes and posts them to its TaskDispatcher, returning each request id so callers
 * can match later events. It owns the loader, storage, Wi-Fi helper, discoverer and shared
 * WifiState, whose broadcast receiver it registers with the application on construction. Through
 * EventBus it watches request changes. When the discovery that the receiver started on a Wi-Fi
 * connect changes state, it posts DiscoverStateEvent and, on success, queues a request to save the
 * found device. release tears all of this down and clears the singleton.
 */
package com.jaltatia.wearablecamera.device;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Message;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.utils.Logger;

import de.greenrobot.event.EventBus;

/**
 * Wifi相机管理器
 * <p>
 * 主要场景：连接Wifi，安装Wifi
 */
public class WifiDeviceManager {

    static final String TAG = WifiDeviceManager.class.getSimpleName();

    /**
     * Volatile for the double-checked locking in getInstance, so other threads never see a
     * half-built manager.
     */
    static volatile WifiDeviceManager instance = null;

    /**
     * Id of the discovery that the Wi-Fi receiver started on the last connect; onEvent acts only
     * on that request.
     */
    Long connectRequestId;

    private DeviceLoader loader = new DeviceLoader();
    private DeviceStorage storage = new DeviceStorage();
    WifiHelper ssidHelper = new WifiHelper();
    DeviceDiscoverer deviceFinder = new DeviceDiscoverer();
    WifiState wifiState = new WifiState(this);

    private TaskDispatcher dispatcher = new TaskDispatcher(this);

    private WifiDeviceManager() {
        // register the wifi state receiver once
        WifiState state = wifiState;
        // The guard keeps a single receiver registered for this state object; the WifiManager
        // fetched here is what the receiver reads the current connection from.
        if (null == state.receiver) {
            state.receiver = new WifiStateReceiver(state);
            Context app = WearableCameraApplication.getInstance();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            app.registerReceiver(state.receiver, intentFilter);

            state.wifiManager = (WifiManager) WearableCameraApplication.getInstance()
                    .getSystemService(Context.WIFI_SERVICE);
        }
        // From here until release, onEvent receives RequestChangedEvent.
        EventBus.getDefault().register(this);
    }

    public static final WifiDeviceManager getInstance() {
        if (null == instance) {
            synchronized (WifiDeviceManager.class) {
                if (null == instance) {
                    instance = new WifiDeviceManager();
                }
            }
        }
        return instance;
    }
    

    public final Long addDevice(DevInfo devInfo) {
        // No handler is set on this request, unlike discoverDevices or connectWifi, so getHandler
        // returns null for it.
        DevRequest request = new DevRequest();
        request.type = 12;
        request.devInfo = devInfo; // transfer to other thread..
        
        dispatcher.post(request);
        return request.getId(); 
    }
    
    public final Long discoverDevices(String ssid) {
        Logger.flush();
        DevRequest request = new DevRequest();
        request.setHandler(dispatcher);
        request.type = 3;
        request.ssid = ssid; // transfer to other thread..
        dispatcher.post(request);
        return request.getId();
    }
    
    /**
     * 连接Wifi
     */
    public final Long connectWifi(String ssid, String pwd) {
        Logger.flush();
        DevRequest request = new DevRequest();
        request.setHandler(dispatcher);
        request.type = 1;
        request.ssid = ssid; // transfer to other thread..
        request.pwd = pwd;
        dispatcher.post(request);
        return request.getId();
    }

    public final void cancelRequest(Long requestId) {
        if (null == requestId) {
            return;
        }

        // Cancellation goes to the dispatcher's handler as message 3 carrying the id, so it is
        // handled on that handler's thread.
        Message msg = dispatcher.handler.obtainMessage(3);
        msg.obj = requestId;
        msg.sendToTarget();
    }

    public final Long queryWifiState() {
        Logger.flush();
        DevRequest request = new DevRequest();
        request.setHandler(dispatcher);
        request.type = 0;

        dispatcher.post(request);
        return request.getId();
    }

    public final Long connectOpenWifi(String ssid) {
        // An open network is a connect with a null password.
        return connectWifi(ssid, null);
    }

    /**
     * 安装Wifi
     */
    public final Long installWifi(String ssid, String pwd) {
        Logger.flush();
        DevRequest request = new DevRequest();
        request.setHandler(dispatcher);
        request.type = 2;
        request.ssid = ssid; // transfer to other thread..
        request.pwd = pwd;
        
        dispatcher.post(request);
        return request.getId();
    }

    /**
     * Deletes the saved device; the result code of the type 6 request tells the outcome.
     */
    public final Long deleteDevice(DevInfo devInfo) {
        DevRequest request = new DevRequest();
        request.type = 6;
        request.devInfo = devInfo;

        dispatcher.post(request);
        return request.getId();
    }

    public final void unbindDevice(DevInfo devInfo) {
        DevRequest request = new DevRequest();
        request.type = 7;
        request.handler = dispatcher; 
        request.devInfo = devInfo;
        
        dispatcher.post(request);
    }

    final WifiHelper getSsidHelper() {
        return ssidHelper;
    }

    /**
     * 卸载Wifi
     */
    public final void uninstallWifi(String ssid) {
        Logger.flush();
        DevRequest request = new DevRequest();
        request.setHandler(dispatcher);
        request.type = 13;
        request.ssid = ssid; // transfer to other thread..
        
        dispatcher.post(request);
    }

    final DeviceDiscoverer getDeviceFinder() {
        return deviceFinder;
    }

    protected final DeviceStorage getStorage() {
        return storage;
    }

    /**
     * release resources.
     */
    public final void release() {
        // Unsubscribed first so no request event reaches the manager while its parts are torn
        // down.
        EventBus.getDefault().unregister(this);
        
        TaskDispatcher taskDispatcher = dispatcher;
        if (!taskDispatcher.worker.executor.isShutdown()) {
            taskDispatcher.worker.executor.shutdown();
        }
        taskDispatcher.handlerThread.quit();

        WifiState state = wifiState;
        if (null != state.receiver) {
            WearableCameraApplication.getInstance().unregisterReceiver(state.receiver);
            state.receiver = null;
            state.wifiManager = null;
        }

        // Fields and the singleton are cleared, so a later getInstance builds a fresh manager and
        // registers a new receiver.
        loader = null;
        storage = null;
        deviceFinder = null;
        wifiState = null;
        ssidHelper = null;
        instance = null;
    }

    protected final DeviceLoader getLoader() {
        return loader;
    }

    public final void disconnectWifi() {
        DevRequest request = new DevRequest();
        request.type = 10;
        dispatcher.post(request);
    }
    
    public final Long getWifiInfo() {
        DevRequest request = new DevRequest();
        request.type = 11;
        dispatcher.post(request);
        return request.getId();
    }

    /* Events for request */
    public void onEvent(RequestChangedEvent event) {
        DevRequest request = event.request;
        
        switch (request.type) {
        case 3: { // discover devices
            Logger.flush();
            // Discoveries started by other callers carry other ids and pass through without events
            // or saving.
            if (request.getId().equals(connectRequestId)) {
                if (request.status == RequestStatus.DISCOVERING) {
                    // Posts 0 on start and 1 on finish, as DiscoverStateEvent defines.
                    EventBus.getDefault().post(new DiscoverStateEvent(0));
                     
                } else if (request.status == RequestStatus.FINISHED) {
                    EventBus.getDefault().post(new DiscoverStateEvent(1));
                    
                    if (request.resultCode == ResultCode.SUCCESS) {
                        // 保存相机信息
                        DevInfo devInfo = (DevInfo) request.getResult();
                        WifiDeviceManager deviceManager = WifiDeviceManager.getInstance();
                        
                        Logger.flush();
                        DevRequest newRequest = new DevRequest();
                        newRequest.setHandler(deviceManager.dispatcher); 
                        newRequest.type = 5;
                        newRequest.devInfo = devInfo; // transfer to other thread..
                        deviceManager.dispatcher.post(newRequest);
                        newRequest.getId();
                    }
                }
            }
            break;
        }
        default:
            break;
        
        }
    }
}
