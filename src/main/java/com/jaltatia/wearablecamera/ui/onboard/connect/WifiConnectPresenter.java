/*
 * Changes a device's Wi-Fi settings and then reconnects to the device on the new network. start
 * reads the current settings and listens on the device context. connect validates the new SSID and
 * password, then either uploads them or asks the view to confirm. Command events lead to
 * installing the new network and posting ReconnectTask. Reconnect attempts share retryCount,
 * requestId, targetSsid and targetPassword, and release needs start to have run first.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.os.Handler;
import android.os.Looper;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.CameraCommandBase;
import com.jaltatia.wearablecamera.core.CommandEvent;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.WifiConfig;
import com.jaltatia.wearablecamera.device.DevRequest;
import com.jaltatia.wearablecamera.device.RequestChangedEvent;
import com.jaltatia.wearablecamera.device.RequestStatus;
import com.jaltatia.wearablecamera.device.ResultCode;
import com.jaltatia.wearablecamera.device.WifiDeviceManager;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.Logger;

import de.greenrobot.event.EventBus;

public class WifiConnectPresenter {
    final static String TAG = WifiConnectPresenter.class.getSimpleName();
    private OnboardView view;
    private String currentSsid;

    /**
     * Shared with ReconnectTask; attempts stop once it reaches 9, and success sets it to 10 so a
     * still-posted task does nothing.
     */
    volatile int retryCount = 0;
    Handler handler = new Handler(Looper.getMainLooper());
    private Runnable reconnectTask = new ReconnectTask(this);
    private CameraCommandBase mgr;
    private WifiConfig device;
    private int deviceId;
    private WifiConfig pendingDevice;
    /**
     * Id of the latest connectWifi request, compared with each RequestChangedEvent to pick out
     * this flow's results.
     */
    Long requestId;
    String targetSsid;
    String targetPassword;

    public WifiConnectPresenter(OnboardView view) {
        this.view = view;
    }

    public void start(CameraCommandBase mgr) {
        this.mgr = mgr;
        deviceId = WearableCameraApplication.getInstance().nextRequestId();
        mgr.getDeviceContext().registerListener(this);
        device = mgr.getQueue().getWifiSettings();
        currentSsid = device.ssid;
        view.showMessage(currentSsid);
    }

    public void register() {
        EventBus.getDefault().registerSticky(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public void sendConfig() {
        if (pendingDevice != null) mgr.uploadProfile(pendingDevice, deviceId);
    }

    public void connect(String ssid, String password, boolean direct) {
        // Zero means valid; a non-zero code goes to the view, which WifiSetupPresenter maps to a
        // message.
        int checkSsidRet = CommonUtils.isValidName(ssid);
        if (checkSsidRet != 0) {
            view.showTip(checkSsidRet);
            return;
        }
        checkSsidRet = CommonUtils.isValidWifiPassword(password, false);
        if (checkSsidRet != 0) {
            view.showError(checkSsidRet);
            return;
        }

        pendingDevice = device.copy();
        pendingDevice.ssid = ssid;
        pendingDevice.passwd = password;
        targetSsid = ssid;
        targetPassword = password;

        // In direct mode nothing is uploaded here; the caller must invoke sendConfig later to send
        // pendingDevice.
        if (direct) {
            view.onConnectStart();
        } else {
            sendConfig();
        }
    }

    public void release() {
        // Removes any posted ReconnectTask so no further connectWifi attempt starts after release.
        handler.removeCallbacks(reconnectTask);
        view = null;
        device = null;
        mgr.getDeviceContext().unregisterListener(this);
    }

    public void showPasswordTip() {
        DeviceContext context = WearableCameraApplication.getInstance().getCurrentAccount();
        if (null != context) {
            DevInfo info = context.getDeviceBean();
            if (info.isSmartCharger()) {
                view.setProgress(R.string.init_docker_ssid_pwd_tip);
            } else if (info.isCameraHttp() || info.isCameraTcp()) {
                view.setProgress(R.string.init_camera_ssid_pwd_tip);
            }
        }
    }

    public void stopListening() {
        mgr.getDeviceContext().unregisterListener(this);
    }

    public void onEventMainThread(CommandEvent result) {
        if (result.requestId != deviceId) return;
        // Success on command 85 leads to countItems under the same id; success on command 12
        // starts the network switch.
        if (result.command == 85) {
            if (result.errorCode != 0) {
                view.showSettingFailed();
            } else {
                mgr.countItems(deviceId);
            }

        } else if (result.command == 12) {
            if (result.errorCode != 0) {
                view.showSettingFailed();
            } else {
                view.showConnecting();
                // The active connection is dropped and the old network replaced by the new one
                // before any reconnect, so retries target the new SSID.
                WearableCameraApplication.getInstance().getCurrentAccount().getActiveConnection().disconnect();
                WifiDeviceManager.getInstance().uninstallWifi(currentSsid);
                WifiDeviceManager.getInstance().installWifi(targetSsid, targetPassword);

                if (!this.currentSsid.equals(targetSsid)) {
                    DeviceContext deviceContext = mgr.getDeviceContext();
                    DevInfo bean = deviceContext.getDeviceBean();
                    bean.ssid = targetSsid;
                    WifiDeviceManager.getInstance().unbindDevice(bean);
                }

                // The result data is a delay in seconds, and zero falls back to 15: 0 gives a
                // 15000 ms wait, 20 gives 20000 ms before the first reconnect.
                Integer time = (Integer) result.data;
                if (time == 0) time = 15;
                handler.postDelayed(reconnectTask, time * 1000L);
            }

        }
    }

    public void onEventMainThread(RequestChangedEvent event) {
        String message = "onEventMainThread " + event;
        Logger.flush();
        DevRequest request = event.request;
        // Only requests of type 1 are handled; any other type is ignored.
        switch (request.type) {
            case 1:
                if (request.getId().equals(requestId)) {
                    if (request.getStatus() == RequestStatus.FINISHED) {
                        if (request.resultCode == ResultCode.SUCCESS) {
                            // 10 lies above the retry limit, so a reconnect task still queued will
                            // not start another attempt.
                            retryCount = 10;
                            DeviceContext context = (DeviceContext) request.getResult();
                            WifiDeviceManager.getInstance().release();
                            WearableCameraApplication.getInstance().getUserSession().setAccount(context);
                            view.showSuccess();
                        } else {
                            // The task's first attempt sets retryCount to 1, and each failure
                            // retries at once, so the ninth attempt runs at count 9. A failure at
                            // 9 ends the flow with onScanEnd then onScanStart.
                            if (retryCount < 9) {
                                retryCount++;
                                requestId = WifiDeviceManager.getInstance().connectWifi(targetSsid, targetPassword);
                            } else {
                                view.onScanEnd();
                                view.onScanStart();
                            }
                        }
                    }
                } else {
                    // Results of other connect requests are only logged.
                    Logger.info(TAG, "local onboard id " + requestId + ",remote id " + request.getId());
                }
                break;
            default:
                break;
        }
    }
}
