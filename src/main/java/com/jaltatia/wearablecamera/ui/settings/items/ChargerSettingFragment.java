/*
 * Wires the charger page's rows to navigation and keeps its firmware row in step with
 * firmware-check replies: bindViews sets up clicks and disables the upgrade row, updateFwVersion
 * enables it when newer dock firmware is reported, and refreshViews only rewrites the Wi-Fi name.
 */
package com.jaltatia.wearablecamera.ui.settings.items;

import android.view.View;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.CommandEvent;
import com.jaltatia.wearablecamera.ui.settings.CameraSettingActivity;
import com.jaltatia.wearablecamera.ui.settings.SettingNavigator;

/**
 * Charger settings page: Wi-Fi, storage, device info, reset and dock firmware upgrade. It sends no
 * setting toggles, so command results are ignored; reset is sent as on the HTTP camera.
 */
public class ChargerSettingFragment extends BaseSettingFragment implements View.OnClickListener {
    private static final String simpleName = ChargerSettingFragment.class.getSimpleName();
    private TextView dockVersionText;
    private TextView dockUpdateText;
    private View upgradeView;

    @Override
    public final String getTitle() {
        return activity.getString(R.string.setting_title_charger);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_setting_charger;
    }

    @Override
    protected final void refreshViews() {
        // Looks the Wi-Fi text up through the host's view each time instead of keeping a field, so
        // the host's view must already hold this page's layout.
        TextView wifiName = (TextView) settingsHost.getView().findViewById(R.id.setting_charger_wifi_tv);
        wifiName.setText(configManager.getWifiSettings().ssid);
    }

    /**
     * Replies whose ids the base class does not route are dropped here.
     */
    @Override
    protected final void onResultEvent(CommandEvent cmd) {
    }

    @Override
    public final void bindViews(View root) {
        upgradeView = root.findViewById(R.id.setting_device_upgrade_linear);
        dockVersionText = (TextView) root.findViewById(R.id.setting_dock_fwver_tv);
        dockUpdateText = (TextView) root.findViewById(R.id.setting_dock_fw_update_tv);

        View wifiView = root.findViewById(R.id.setting_charger_wifi_linear);
        wifiView.setOnClickListener(this);
        TextView wifiName = (TextView) root.findViewById(R.id.setting_charger_wifi_tv);
        // Filled here as well as in refreshViews, so the name appears before the first refresh.
        wifiName.setText(configManager.getWifiSettings().ssid);

        root.findViewById(R.id.setting_charger_storage_linear).setOnClickListener(this);
        root.findViewById(R.id.setting_device_info_linear).setOnClickListener(this);
        root.findViewById(R.id.setting_device_reset_linear).setOnClickListener(this);

        upgradeView.setOnClickListener(this);
        // Disabled until updateFwVersion reports newer dock firmware.
        upgradeView.setEnabled(false);

        // The cast requires the host activity to be a CameraSettingActivity. When isFlagSet is
        // true the storage row shows the SD error text, is disabled and loses its compound
        // drawables.
        boolean flagSet = ((CameraSettingActivity) activity).isFlagSet();
        if (flagSet) {
            TextView storageTv = (TextView) root.findViewById(R.id.setting_charger_storage_tv);
            storageTv.setText(R.string.setting_dialog_msg_sd_error);
            root.findViewById(R.id.setting_charger_storage_linear).setEnabled(false);
            storageTv.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public final void attach(SettingNavigator host) {
        super.attach(host);
    }

    @Override
    protected final void updateFwVersion(boolean newFirmware, String ver) {
        // Same display rule as the camera page: newer firmware enables the row and shows the
        // update label, otherwise the version text is shown.
        upgradeView.setEnabled(newFirmware);
        dockUpdateText.setVisibility(newFirmware ? View.VISIBLE : View.GONE);
        dockVersionText.setVisibility(newFirmware ? View.GONE : View.VISIBLE);
        dockVersionText.setText(ver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_charger_wifi_linear:
                openWifiSettings();
                break;

            case R.id.setting_charger_storage_linear:
                openStorageSettings();
                break;

            case R.id.setting_device_info_linear:
                openDeviceInfo();
                break;

            case R.id.setting_device_upgrade_linear:
                // Opens the update page with 3, the same number sendRequest passes for this page's
                // firmware task.
                showPage(3);
                break;

            case R.id.setting_device_reset_linear:
                showResetDialog();
                break;

            case R.id.nvg_fin_tv:
                finishEditing();
                break;
        }
    }

    @Override
    protected final void sendRequest(int id) {
        // Firmware check for the dock, tagged with the id passed in; UpdateEventListener matches
        // the reply against cameraId.
        WearableCameraApplication.getInstance().getDeviceManager().startTaskOnDevice(3,
                settingsHost.getHostActivity().getDeviceContext(), id);
    }

    @Override
    protected final void loadDefaults() {
        // The dock talks HTTP like the resolution page's camera, so its reset is the same call,
        // whose reply lands in the reset branch of onEventMainThread.
        deviceManager.reset(requestId);
    }
}
