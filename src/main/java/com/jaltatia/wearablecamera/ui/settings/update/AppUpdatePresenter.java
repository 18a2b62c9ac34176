/*
 * Drives the update screen once a package is downloaded but the device must be reached first.
 * onAttach shows the progress bar and a connect prompt and registers on the EventBus. A button
 * click either switches to the install step or asks WifiDeviceManager to join the saved device's
 * open Wi-Fi. onEventMainThread then handles the finished connect request: on success it stores
 * the account and launches onboarding, otherwise it shows a timeout toast or a device-not-found
 * dialog whose buttons call back into this presenter. onAttach must come before any events and
 * onDetach after, so the registration stays balanced.
 */
package com.jaltatia.wearablecamera.ui.settings.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import de.greenrobot.event.EventBus;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.device.DevRequest;
import com.jaltatia.wearablecamera.device.RequestChangedEvent;
import com.jaltatia.wearablecamera.device.RequestStatus;
import com.jaltatia.wearablecamera.device.ResultCode;
import com.jaltatia.wearablecamera.device.WifiDeviceManager;
import com.jaltatia.wearablecamera.ui.ToastUtils;
import com.jaltatia.wearablecamera.ui.onboard.OnboardNavigator;
import com.jaltatia.wearablecamera.ui.onboard.WizardActivity;
import com.jaltatia.wearablecamera.ui.onboard.view.DeviceNotFoundDialog;
import com.jaltatia.wearablecamera.ui.view.LoadingDialog;
import com.jaltatia.wearablecamera.update.UpdateInfo;
import com.jaltatia.wearablecamera.utils.Logger;

public class AppUpdatePresenter extends BaseUpdateController {
    private static final String TAG = AppUpdatePresenter.class.getSimpleName();
    private LoadingDialog loadingDialog;
    /**
     * Id of the last connect request sent from onClick; null until the first click, and replaced
     * on each later click so only the newest request is matched.
     */
    private Long pendingRequestId;
    /**
     * Package-private so the wizard dialog listeners can dismiss it; created on the first
     * ERROR_NO_DEVICE result and reused after that.
     */
    DeviceNotFoundDialog wizardDialog;

    public AppUpdatePresenter(Context context, UpdateView updateView, UpdateInfo updateInfo) {
        // Passes no params to the base class, then sets the inherited params field itself from the
        // three arguments.
        super(null);
        params = new UpdateParams(context, updateView, updateInfo);
    }

    public AppUpdatePresenter(UpdateParams argParams) {
        super(argParams);
    }

    /**
     * Opens WizardActivity at its first step; isCamera is false when the saved device is a smart
     * charger (see WizardDialogOkListener). params.context must be an Activity or the cast fails.
     */
    void startWizard(boolean isCamera) {
        Activity activity = (Activity) params.context;
        Intent intent = new Intent(activity, WizardActivity.class);
        intent.putExtra("key_action", "wizard_1");
        intent.putExtra("key_is_camera", isCamera);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_slide_left_enter, R.anim.activity_slide_left_exit);
    }

    @Override
    public final void onAttach() {
        Logger.flush();
        // Turns the button into an enabled connect prompt so that a click reaches onClick and
        // starts the connection.
        params.device.showProgress();
        params.device.setStatusText(params.context.getString(R.string.setting_update_connect_device));
        params.device.setButtonEnabled(true);
        // Paired with EventBus.getDefault().unregister(this) in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDetach() {
        EventBus.getDefault().unregister(this);
        if (wizardDialog != null && wizardDialog.isShowing()) {
            wizardDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (params.device.isDeviceOnline()) {
            // The device is already connected, so no Wi-Fi request is sent; state 2 makes the view
            // chain to UpdateInstallController.
            params.device.switchPresenter(2);
        } else {
            DevInfo devInfo = params.device.getDeviceInfo();
            // With no saved device info there is no SSID to join, so the click does nothing.
            if (devInfo != null) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(params.context);
                }
                // The one loading dialog is reused across clicks and shown only if hidden, so
                // repeated clicks don't stack dialogs.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                String ssid = devInfo.ssid;
                // The returned id is what later RequestChangedEvent posts are matched against.
                pendingRequestId = WifiDeviceManager.getInstance().connectOpenWifi(ssid);
            }
        }
    }

    /**
     * EventBus calls this on the main thread for every RequestChangedEvent posted while
     * registered. Only type 1 requests are looked at, and of those only the one whose id equals
     * pendingRequestId and whose status is FINISHED, so intermediate status changes are ignored.
     */
    public void onEventMainThread(RequestChangedEvent event) {
        String logMessage = "onEventMainThread " + event;
        Logger.flush();
        switch (event.request.type) {
            case 1:
                final DevRequest request = event.request;
                if (request.getId() == pendingRequestId) {
                    if (request.getStatus() == RequestStatus.FINISHED) {
                        // Dismissed before the result is checked, so the loading dialog closes on
                        // every outcome, including result codes not listed below.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (request.resultCode == ResultCode.SUCCESS) {
                            // load connected device account.
                            final DeviceContext account = (DeviceContext) request.getResult();
                            // The Wi-Fi manager is released before the account goes into the user
                            // session and onboarding entry is launched from this screen's
                            // activity.
                            WifiDeviceManager.getInstance().release();
                            WearableCameraApplication.getInstance().getUserSession().setAccount(account);
                            OnboardNavigator.launchEntry((Activity) params.context);
                        } else if (request.resultCode == ResultCode.ERROR_LOAD
                                || request.resultCode == ResultCode.ERROR_AUTH
                                || request.resultCode == ResultCode.ERROR_SET_CLOCK
                                || request.resultCode == ResultCode.ERROR_NOT_WEARABLE_DEVICE) {
                            // These four result codes all show the same timeout toast.
                            ToastUtils.showResId(R.string.main_connect_timeout);
                        } else if (request.resultCode == ResultCode.ERROR_NO_DEVICE) {
                            // The dialog and its two listeners are built once and reused on later
                            // not-found results.
                            if (wizardDialog == null) {
                                wizardDialog = new DeviceNotFoundDialog(params.context);
                                wizardDialog.setCancelable(true);
                                wizardDialog.setFirstListener(new WizardDialogOkListener(this));
                                wizardDialog.setSecondListener(new WizardDialogCancelListener(this));
                            }
                            if (!wizardDialog.isShowing()) {
                                wizardDialog.show();
                            }
                        }
                    }
                } else {
                    // A request from some other sender; it is only logged.
                    Logger.info(TAG, "local onboard id " + pendingRequestId + ",remote id " + request.getId());
                }
        }
    }
}
