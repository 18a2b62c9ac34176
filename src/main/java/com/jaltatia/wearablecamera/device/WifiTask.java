/*
 * Base class for Wi-Fi work run as a Runnable on a worker thread. run lowers the thread to
 * background priority, calls the subclass's buildResult and sends the TaskResult as message 2 to
 * the handler of the request's TaskDispatcher. getSsid returns the request's SSID; failing that,
 * the current connection's SSID without quotes; or "<unknown ssid>" when no connection info is
 * available.
 */
package com.jaltatia.wearablecamera.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;

public abstract class WifiTask implements Runnable {

    protected DevRequest request;

    public WifiTask(DevRequest req) {
        request = req;
    }

    protected final String getSsid() {
        String ssid;
        if (!TextUtils.isEmpty(request.ssid)) {
            ssid = request.ssid;
        } else {
            WifiManager wifimanager = (WifiManager) WearableCameraApplication.getInstance()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifimanager.getConnectionInfo();
            ssid = wifiInfo == null ? "<unknown ssid>" : WifiHelper.stripQuotes(wifiInfo.getSSID());
        }
        return ssid;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        final TaskDispatcher dispatcher = request.getHandler();
        TaskResult result = buildResult();
        Message message = dispatcher.handler.obtainMessage(2);
        message.obj = result;
        message.sendToTarget();
    }

    abstract public TaskResult buildResult();
}
