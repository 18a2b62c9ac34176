/*
 * Base for the settings pages: attach wires a page to its host navigator, draws request ids from
 * the application, and registers the page with the device context and an UpdateEventListener with
 * EventBus, all undone by release. Subclasses bind views, format values and send a firmware check
 * tagged with cameraId. This class routes command replies by request id, flips back a SlipButton
 * whose change failed, and runs the factory-reset flow from confirm dialog to a delayed restart at
 * onboarding. Calls must come in order: attach, then bindViews, then refreshViews or
 * refreshAndRequest, and release last.
 */
package com.jaltatia.wearablecamera.ui.settings.items;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.CommandEvent;
import com.jaltatia.wearablecamera.core.CameraCommandBase;
import com.jaltatia.wearablecamera.core.EventMessage;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.Setting;
import com.jaltatia.wearablecamera.core.beans.SettingCallback;
import com.jaltatia.wearablecamera.core.DeviceProfiler;
import com.jaltatia.wearablecamera.device.WifiDeviceManager;
import com.jaltatia.wearablecamera.ui.BaseActivity;
import com.jaltatia.wearablecamera.ui.onboard.OnboardActivity;
import com.jaltatia.wearablecamera.ui.settings.SettingNavigator;
import com.jaltatia.wearablecamera.ui.view.SlipButton;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

import de.greenrobot.event.EventBus;

public abstract class BaseSettingFragment implements SettingCallback {
    static final String TAG = BaseSettingFragment.class.getSimpleName();
    /**
     * Settings queue taken from the device module in attach; subclasses read their Setting objects
     * and switch flags from it.
     */
    DeviceProfiler configManager;
    CameraCommandBase deviceManager;
    /**
     * Tags the factory-reset command sent by loadDefaults; a reply with this id takes the reset
     * branch of onEventMainThread.
     */
    int requestId;
    /**
     * Tags the firmware check sent by refreshAndRequest; UpdateEventListener drops service
     * messages whose taskId differs from it.
     */
    int cameraId;
    /**
     * Last switch the user changed, set by onCheckedChanged; onResult and the confirm listeners
     * toggle it back when the change fails or is cancelled, and release clears it.
     */
    SlipButton pendingSwitch;

    SettingNavigator settingsHost;
    BaseActivity activity;
    private TPAlertDialog resetDialog;
    private DevInfo deviceInfo;
    /**
     * Replies carrying this id only ever show an error on failure; success is ignored.
     */
    private int upgradeRequestId;

    /**
     * Open/Close switch again when failed.
     *
     * @param result 0 on success, otherwise an error code.
     */
    @Override
    public final void onResult(int result) {
        settingsHost.hideLoading();
        // Any nonzero code counts as failure, e.g. the user turned loop on and the device answered
        // 3: the switch goes back off and the error is shown.
        if (result != 0) {
            if (pendingSwitch != null) {
                pendingSwitch.toggle();
            }
            settingsHost.showError();
        }
    }

    /**
     * EventBus gets this holder instead of the page itself; it keeps a reference to the page and
     * filters firmware-check replies by cameraId.
     */
    private Object eventListener = new UpdateEventListener(this);

    /**
     * Restarts the task at the onboarding screen.
     */
    protected static void restartToOnboard(Activity activity) {
        // makeRestartActivityTask builds an intent that clears the current task and starts
        // OnboardActivity as its new root, so Back cannot return to the settings screens.
        Intent intent = Intent.makeRestartActivityTask
                (new ComponentName(activity.getApplicationContext(), OnboardActivity.class));
        activity.startActivity(intent);
        activity.finish();
        // Called after startActivity and finish so the slide animation applies to this switch of
        // activities.
        activity.overridePendingTransition(R.anim.activity_slide_right_enter, R.anim.activity_slide_right_exit);
    }

    /**
     * Shows the arrow and makes the row clickable when the setting has more than one option.
     *
     * @param display The display field.
     * @param container The container.
     * @param setting The logical setting data.
     */
    protected final void updateArrow(TextView display, View container, Setting setting) {
        // Example: 3 options give a clickable row with the right arrow and margin_text padding; 1
        // option gives no arrow, zero padding and a row that ignores taps. getOptions must be
        // non-null, which bindViews checks before calling.
        boolean clickable = setting.getOptions().getCount() > 1;
        int flag = activity.getResources().getDimensionPixelSize(R.dimen.margin_text);
        int drawable = clickable ? R.drawable.btn_all_toright : 0;
        display.setCompoundDrawablePadding(clickable ? flag : 0);
        display.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
        container.setClickable(clickable);
    }

    protected final void showOptions(Setting setting, String title, String... names) {
        // The labels go to the host's chooser unchanged; callers may pass none.
        settingsHost.openChooser(setting, title, names);
    }

    protected final void toggleSetting(Setting setting, boolean isChecked) {
        // Loading is shown before the request; this page goes in as the SettingCallback, whose
        // onResult hides it and reverts pendingSwitch on failure.
        settingsHost.showLoading();
        setting.selectAndApply(
                isChecked ? "on" : "off",
                this);
    }

    public void attach(SettingNavigator host) {
        settingsHost = host;
        activity = host.getHostActivity();
        // Each id comes from its own nextRequestId call; the routing in onEventMainThread and
        // UpdateEventListener relies on reset, upgrade and firmware-check ids differing.
        requestId = WearableCameraApplication.getInstance().nextRequestId();
        upgradeRequestId = WearableCameraApplication.getInstance().nextRequestId();
        deviceInfo = activity.getDeviceContext().getDeviceBean();
        deviceManager = activity.getDeviceContext().getSystemModule();
        configManager = deviceManager.getQueue();
        // Paired with unregisterListener in release; an attach without a release leaves this page
        // and its EventBus subscriber registered.
        deviceManager.getDeviceContext().registerListener(this);
        cameraId = WearableCameraApplication.getInstance().nextRequestId();
        EventBus.getDefault().register(eventListener);
    }

    /**
     * Implement hook to provide layout id.
     *
     * @return layout id.
     */
    public abstract int getLayoutId();

    /**
     * Sends the firmware check request.
     *
     * @param id Request id.
     */
    protected abstract void sendRequest(int id);

    /**
     * Title of the page.
     *
     * @return title
     */
    public abstract String getTitle();

    protected final void showPage(int id) {
        settingsHost.openUpdate(id);
    }

    /**
     * Handles a command result that is not handled here.
     *
     * @param cmd The command result.
     */
    protected abstract void onResultEvent(CommandEvent cmd);

    /**
     * Check and bind views.
     *
     * @param root The page's root view.
     */
    public abstract void bindViews(View root);

    /**
     * Refreshes the page from the current settings.
     */
    protected abstract void refreshViews();

    /**
     * Implement hook to refresh fw version text.
     *
     * @param newFirmware whether newer version is available.
     * @param ver string shows version.
     */
    protected abstract void updateFwVersion(boolean newFirmware, String ver);

    public final SettingNavigator getSettingsHost() {
        return settingsHost;
    }

    public final void refreshAndRequest() {
        // Repaints from cached settings first, then asks for firmware status tagged with cameraId
        // and forces a device-monitor refresh; the view fields must already be bound.
        refreshViews();
        sendRequest(cameraId);
        deviceManager.getDeviceContext().getDeviceMonitor().refreshNow();
    }

    public final void release() {
        // Only a visible dialog is dismissed and dropped; one that was built but is hidden stays
        // referenced.
        if (resetDialog != null && resetDialog.isShowing()) {
            resetDialog.dismiss();
            resetDialog = null;
        }

        pendingSwitch = null;
        deviceManager.getDeviceContext().unregisterListener(this);
        EventBus.getDefault().unregister(eventListener);
        // Re-enables the dialogs that a successful reset turned off.
        activity.setDialogEnabled(true);
    }

    protected final void showResetDialog() {
        // The dialog is built once and reused; its second button hands the choice to
        // ResetConfirmListener, which calls loadDefaults.
        if (null == resetDialog) {
            resetDialog = new TPAlertDialog(activity, 1)
                    .setMessageRes(R.string.setting_dialog_title_reset)
                    .setSubMessage(
                            deviceManager.getDeviceContext().getFormattedString(activity,
                                    R.string.setting_dialog_msg_reset))
                    .setSecondButtonListener(
                            new ResetConfirmListener(this));
        }

        // Guards against showing the same dialog twice on repeated taps.
        if (!resetDialog.isShowing()) {
            resetDialog.show();
        }
    }

    protected final void refreshHost() {
        settingsHost.showLoading();
    }

    protected final void openStorageSettings() {
        settingsHost.openStorage();
    }

    protected final void openWifiSettings() {
        settingsHost.openAbout();
    }

    protected final void openDeviceInfo() {
        settingsHost.openDetail();
    }

    protected final void finishEditing() {
        settingsHost.goBack();
    }

    @SuppressLint("HandlerLeak")
    protected final Handler handler = new RestartHandler(this);

    /**
     * Sends the reset command tagged with requestId; ResetConfirmListener calls it after showing
     * the loading indicator.
     */
    protected abstract void loadDefaults();

    protected final SlipButton getPendingSwitch() {
        return pendingSwitch;
    }

    protected final DeviceProfiler getConfigManager() {
        return configManager;
    }

    public void onEventMainThread(CommandEvent result) {
        if (result.requestId == requestId) {
            if (result.errorCode != 0) {
                settingsHost.showError();
            } else {
                // The current account's cached settings are dropped before the Wi-Fi entry is
                // replaced with one rebuilt from the deviceInfo captured in attach.
                WearableCameraApplication.getInstance().getCurrentAccount().getSystemModule().getQueue().clearSettings();
                //重置所有设置后，强制用户断开与PANO的连接，重新进入wifi-onboard界面进行重连。
                WifiDeviceManager.getInstance().uninstallWifi(deviceInfo.ssid);
                WifiDeviceManager.getInstance().addDevice(deviceInfo);
                // Dialogs stay off until release; the loading indicator stays up until
                // RestartHandler hides it after the 10000 ms (10 s) delay.
                activity.setDialogEnabled(false);
                //设置超时，直接进入APP OnBoard页面
                handler.sendEmptyMessageDelayed(RestartHandler.RESTART_TO_ONBOARD, 10000);
            }
        } else if (result.requestId == upgradeRequestId) {
            // Success on this id needs no action; only failures reach the user.
            if (result.errorCode != 0) {
                settingsHost.showError();
            }
        } else {
            // Any other id goes to the subclass, e.g. replies tagged with CameraSettingFragment's
            // sessionId.
            onResultEvent(result);
        }
    }

    public void onEventMainThread(EventMessage message) {
        // Only type 257 is handled: result 0 repaints from current settings, anything else shows
        // the error; other types are ignored.
        switch (message.type) {
            case 257: {
                if (message.result == 0) {
                    refreshViews();
                } else {
                    settingsHost.showError();
                }
            }
            break;
        }
    }

    protected final Context getContext() {
        return activity;
    }
}
