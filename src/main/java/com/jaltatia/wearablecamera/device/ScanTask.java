/*
 * Runs one Wi-Fi scan for a DevRequest on a worker thread. If the request was already canceled, it
 * returns ERROR_CANCELED without scanning. Otherwise it posts a SCANNING status through the
 * request's TaskDispatcher, blocks in WifiHelper.scan, and returns the list as data with SUCCESS.
 * WifiTask.run then delivers the result.
 */
package com.jaltatia.wearablecamera.device;

import com.jaltatia.wearablecamera.utils.Logger;

public class ScanTask extends WifiTask {

    private final static String TAG = ScanTask.class.getSimpleName();

    WifiHelper wifiHelper;

    public ScanTask(DevRequest req, final WifiHelper wifiHelper) {
        super(req);
        this.wifiHelper = wifiHelper;
    }

    @Override
    public final TaskResult buildResult() {

        TaskResult result = new TaskResult(this);
        if (request.isCanceled()) {
            String threadName = Thread.currentThread().getName();
            Logger.info(TAG, threadName + " exec.But request was canceled");
            result.code = ResultCode.ERROR_CANCELED;
            return result;
        }
        TaskDispatcher dispatcher = request.getHandler();
        ScanRequest stateReq = new ScanRequest(this);
        stateReq.state = RequestStatus.SCANNING;
        dispatcher.postMessage(stateReq);
        result.data = wifiHelper.scan();
        result.code = ResultCode.SUCCESS;
        return result;
    }
}
