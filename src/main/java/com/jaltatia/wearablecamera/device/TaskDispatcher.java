package com.jaltatia.wearablecamera.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.utils.Logger;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the requests of WifiDeviceManager one at a time on a worker thread and posts each change
 * as a RequestChangedEvent on the default EventBus.
 * <p>
 * Request types: 0 scan, 1 connect + discover + save + load, 2 install Wi-Fi, 3 discover,
 * 5 save device, 6 delete device, 7 unbind (update device), 10 Wi-Fi lost, 11 list devices,
 * 12 add device, 13 uninstall Wi-Fi.
 * <p>
 * Handler messages: 1 a ScanRequest state from a task, 2 a TaskResult from a task, 3 cancel of
 * the request whose Long id is in obj.
 */
public final class TaskDispatcher {

    private static final String TAG = TaskDispatcher.class.getSimpleName();

    final WifiDeviceManager manager;

    final HandlerThread handlerThread;

    final Handler handler;

    final Worker worker = new Worker();

    /** Requests not finished yet, by id, so message 3 can cancel them. */
    final Map<Long, DevRequest> requests = new ConcurrentHashMap<Long, DevRequest>();

    /**
     * Holds the single thread the requests run on.
     */
    static final class Worker {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
    }

    public TaskDispatcher(WifiDeviceManager manager) {
        this.manager = manager;
        handlerThread = new HandlerThread("TaskDispatcher");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                TaskDispatcher.this.handleMessage(msg);
            }
        };
    }

    /**
     * Queues the request on the worker. A request without a handler gets this one.
     */
    public void post(final DevRequest request) {
        if (request.getHandler() == null) {
            request.setHandler(this);
        }
        requests.put(request.getId(), request);
        worker.executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        });
    }

    /**
     * Passes an intermediate state of a task (SCANNING, DISCOVERING) to the listeners.
     */
    public void postMessage(ScanRequest state) {
        handler.obtainMessage(1, state).sendToTarget();
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: {
            ScanRequest state = (ScanRequest) msg.obj;
            DevRequest request = state.task.request;
            request.setStatus(state.state);
            publish(request);
            break;
        }
        case 2: {
            TaskResult result = (TaskResult) msg.obj;
            DevRequest request = result.task.request;
            finish(request, request.isCanceled() ? ResultCode.ERROR_CANCELED : result.code,
                    result.data);
            break;
        }
        case 3: {
            DevRequest request = requests.get((Long) msg.obj);
            if (request != null) {
                request.cancel();
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Runs on the worker thread. Scan and discover hand their result back through message 2;
     * every other type finishes here.
     */
    private void execute(DevRequest request) {
        Logger.info(TAG, "execute " + request);
        if (request.isCanceled()) {
            finish(request, ResultCode.ERROR_CANCELED, null);
            return;
        }
        DeviceStorage storage = manager.getStorage();
        try {
            switch (request.type) {
            case 0:
                new ScanTask(request, manager.getSsidHelper()).run();
                break;
            case 3:
                new DiscoverTask(request, manager.getDeviceFinder()).run();
                break;
            case 1:
                connect(request);
                break;
            case 2:
                finish(request, WifiHelper.saveWifiConfig(request.ssid, request.pwd)
                        ? ResultCode.SUCCESS : ResultCode.ERROR, null);
                break;
            case 13:
                WifiHelper.removeWifiConfig(request.ssid);
                finish(request, ResultCode.SUCCESS, null);
                break;
            case 5:
            case 12:
                finish(request, storage.saveDevice(request.devInfo)
                        ? ResultCode.SUCCESS : ResultCode.ERROR, request.devInfo);
                postDeviceList(storage);
                break;
            case 7:
                finish(request, storage.updateDevice(request.devInfo) > 0
                        ? ResultCode.SUCCESS : ResultCode.ERROR, request.devInfo);
                postDeviceList(storage);
                break;
            case 6:
                finish(request, ResultCode.SUCCESS, storage.deleteDevice(request.devInfo));
                postDeviceList(storage);
                break;
            case 10:
                storage.markAllOffline();
                finish(request, ResultCode.SUCCESS, null);
                postDeviceList(storage);
                break;
            case 11:
                finish(request, ResultCode.SUCCESS, storage.loadDevices());
                break;
            default:
                Logger.warn(TAG, "unknown request type " + request.type);
                finish(request, ResultCode.ERROR, null);
                break;
            }
        } catch (Exception e) {
            Logger.error(TAG, "request failed " + request, e);
            finish(request, ResultCode.ERROR, null);
        }
    }

    /**
     * Joins the Wi-Fi, discovers the device on it, saves it and loads its DeviceContext, which
     * becomes the request's result.
     */
    private void connect(DevRequest request) {
        request.setStatus(RequestStatus.CONNECTING);
        publish(request);
        ConnectResult connected = manager.getSsidHelper().connect(request.ssid, request.pwd);
        if (connected != ConnectResult.NONE) {
            ResultCode code;
            switch (connected) {
            case AUTH:
                code = ResultCode.ERROR_AUTH;
                break;
            case NO_DEVICE:
                code = ResultCode.ERROR_NO_DEVICE;
                break;
            case CANCELED:
                code = ResultCode.ERROR_CANCELED;
                break;
            case ENABLE:
            case TIMEOUT:
                code = ResultCode.ERROR_TIMEOUT;
                break;
            default:
                code = ResultCode.ERROR;
                break;
            }
            finish(request, code, null);
            return;
        }
        if (request.isCanceled()) {
            finish(request, ResultCode.ERROR_CANCELED, null);
            return;
        }

        request.setStatus(RequestStatus.DISCOVERING);
        publish(request);
        DevInfo devInfo = manager.getDeviceFinder().discover();
        if (devInfo == null) {
            finish(request, ResultCode.ERROR_NOT_WEARABLE_DEVICE, null);
            return;
        }
        devInfo.ssid = request.ssid;
        devInfo.connected = true;
        request.setStatus(RequestStatus.DISCOVERED);
        publish(request);
        manager.getStorage().saveDevice(devInfo);
        if (request.isCanceled()) {
            finish(request, ResultCode.ERROR_CANCELED, null);
            return;
        }

        request.setStatus(RequestStatus.LOADING);
        publish(request);
        LoadResult load = manager.getLoader().loadDevice(devInfo);
        DeviceContext devContext = load.devContext;
        if (devContext != null && load.event.errno == 0) {
            manager.getStorage().updateDevice(devInfo);
            finish(request, ResultCode.SUCCESS, devContext);
            return;
        }
        // Nobody else holds a context that failed to load.
        if (devContext != null) {
            devContext.deinit();
        }
        finish(request, load.event.errno == 2 ? ResultCode.ERROR_SET_CLOCK : ResultCode.ERROR_LOAD,
                null);
    }

    private void finish(DevRequest request, ResultCode code, Object result) {
        requests.remove(request.getId());
        request.setResultCode(code);
        request.setResult(result);
        request.setStatus(RequestStatus.FINISHED);
        publish(request);
    }

    private static void publish(DevRequest request) {
        RequestChangedEvent event = new RequestChangedEvent();
        event.request = request;
        EventBus.getDefault().post(event);
    }

    /**
     * DeviceListFragment redraws its list from this after each change of the stored devices.
     */
    private static void postDeviceList(DeviceStorage storage) {
        try {
            DeviceList list = new DeviceList();
            list.devices = storage.loadDevices();
            EventBus.getDefault().post(list);
        } catch (Exception e) {
            Logger.error(TAG, "device list failed", e);
        }
    }
}
