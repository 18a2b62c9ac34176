/*
 * Runs one discovery request: buildResult tells the request's handler that discovery has started,
 * then blocks on DeviceDiscoverer.discover and turns the answer into a TaskResult.
 */
package com.jaltatia.wearablecamera.device;

import com.jaltatia.wearablecamera.core.beans.DevInfo;

public final class DiscoverTask extends WifiTask {

    DeviceDiscoverer deviceFinder;

    public DiscoverTask(DevRequest request, DeviceDiscoverer deviceFinder) {
        super(request);
        this.deviceFinder = deviceFinder;
    }

    @Override
    public final TaskResult buildResult() {
        TaskResult result = new TaskResult(this);

        DevRequest req = this.request;
        TaskDispatcher handler = req.getHandler();

        // Notify discover begins..
        ScanRequest scan = new ScanRequest(this);
        scan.state = RequestStatus.DISCOVERING;
        handler.postMessage(scan);

        DevInfo info = null;
        DeviceDiscoverer deviceFinder = this.deviceFinder;
        info = deviceFinder.discover();
        // A found device is tagged with the task's SSID and marked connected; no device gives
        // ERROR_NOT_WEARABLE_DEVICE with no data.
        if (info != null) {
            info.ssid = getSsid();
            info.connected = true;
            result.code = ResultCode.SUCCESS;
            result.data = info;
        } else {
            result.code = ResultCode.ERROR_NOT_WEARABLE_DEVICE;
        }

        return result;
    }
}
