/*
 * Camera settings page shared by several device types: bindViews looks up each row, hides those
 * whose Setting has no options, and tags the Setting onto the row and its text view so
 * refreshViews and onClick read it back. Value rows open the host's chooser with labels from the
 * abstract formatters. Switch changes go through onCheckedChanged, which records pendingSwitch and
 * either applies the change or first asks for confirmation through a dialog listener. Timestamp
 * and adjust changes are sent tagged with sessionId and answered in onResultEvent, which resyncs
 * both switches from configManager.
 */
package com.jaltatia.wearablecamera.ui.settings.items;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.CommandEvent;
import com.jaltatia.wearablecamera.core.beans.OptionList;
import com.jaltatia.wearablecamera.core.beans.Setting;
import com.jaltatia.wearablecamera.ui.settings.SettingNavigator;
import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.OnSlipChangeListener;
import com.jaltatia.wearablecamera.ui.view.SlipButton;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

public abstract class CameraSettingFragment extends BaseSettingFragment implements View.OnClickListener, OnSlipChangeListener {
    private TextView wifiText;
    private TextView measurementText;
    private TextView resolutionText;
    private TextView captureModeText;
    private SlipButton adjustSwitch;
    private SlipButton loopSwitch;
    private SlipButton timestampSwitch;
    private TextView fwVersionText;
    private TextView fwUpdateText;
    private View upgradeLayout;
    /**
     * Tags setMode and setFlag requests from the timestamp and adjust switches and their confirm
     * listeners; onResultEvent acts only on replies with this id.
     */
    int sessionId;

    @Override
    public final String getTitle() {
        return activity.getString(R.string.setting_title_camera);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected final void sendRequest(int id) {
        // The firmware check runs on the host activity's device context, tagged with the id passed
        // in, which is cameraId when called from refreshAndRequest.
        WearableCameraApplication.getInstance().getDeviceManager().startTaskOnDevice(2,
                settingsHost.getHostActivity().getDeviceContext(), id);
    }

    @Override
    protected final void refreshViews() {
        // A null tag means bindViews hid the row because its Setting had no options, so its text
        // is left alone.
        if (resolutionText.getTag() != null) {
            resolutionText.setText(formatValue(((Setting) resolutionText.getTag()).getValue()));
        }

        if (captureModeText.getTag() != null) {
            captureModeText.setText(formatSecondary(((Setting) captureModeText.getTag()).getValue()));
        }

        if (measurementText.getTag() != null) {
            measurementText.setText(formatMeterMode(((Setting) measurementText.getTag()).getValue()));
        }

        // The two flag switches always show configManager state, whatever the user last tapped.
        wifiText.setText(configManager.getWifiSettings().ssid);
        adjustSwitch.setTurnOn(configManager.isReady2());
        timestampSwitch.setTurnOn(configManager.isRecording());
        // Loop is on only when its Setting's value is exactly "on"; any other value, null
        // included, shows it off.
        if (loopSwitch.getTag() != null) {
            loopSwitch.setTurnOn("on".equals(((Setting) loopSwitch.getTag()).getValue()));
        }
    }

    /**
     * Formats a capture mode value for display.
     *
     * @param param Setting value.
     * @return Text displayed to user.
     */
    protected abstract String formatSecondary(Object param);

    /**
     * Formats a resolution value for display.
     *
     * @param param Setting value.
     * @return Text displayed to user.
     */
    protected abstract String formatValue(Object param);

    /**
     * Formats a metering mode value for display.
     *
     * @param mode Setting value.
     * @return Text displayed to user.
     */
    protected abstract String formatMeterMode(Object mode);

    @Override
    protected final void onResultEvent(CommandEvent commandEvent) {
        // Replies with other ids are dropped. Both switches are reset from configManager whether
        // the command failed or not, so a failed change shows the device's real state rather than
        // the tapped one.
        if (commandEvent.requestId == sessionId) {
            settingsHost.hideLoading();
            timestampSwitch.setTurnOn(configManager.isRecording());
            adjustSwitch.setTurnOn(configManager.isReady2());
            if (commandEvent.errorCode != 0) {
                settingsHost.showError();
            }
        }
    }

    @Override
    public final void attach(SettingNavigator host) {
        super.attach(host);
        // super.attach runs first so the base fields and ids exist; sessionId is drawn after the
        // base ids.
        sessionId = WearableCameraApplication.getInstance().nextRequestId();
    }

    private void showConfirmDialog(int titleId, int messageId, AlertButtonListener listener) {
        // Both buttons share one listener, which tells them apart by comparing the clicked view
        // with getSecondButton. It is marked not cancelable so the user has to pick a button,
        // letting the listener either apply the change or revert the switch.
        TPAlertDialog dialog = new TPAlertDialog(activity, 1);
        dialog.setMessageRes(titleId);
        dialog.setSubMessageRes(messageId);
        dialog.setSecondButtonListener(listener);
        dialog.setFirstButtonListener(listener);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public final void bindViews(View root) {
        resolutionText = (TextView) root.findViewById(R.id.setting_capture_resolution_tv);
        captureModeText = (TextView) root.findViewById(R.id.setting_capture_mode_tv);
        measurementText = (TextView) root.findViewById(R.id.setting_camera_measurement_tv);
        wifiText = (TextView) root.findViewById(R.id.setting_camera_wifi_tv);

        timestampSwitch = (SlipButton) root.findViewById(R.id.setting_capture_timestamp_btn);
        adjustSwitch = (SlipButton) root.findViewById(R.id.setting_camera_adjust_btn);
        loopSwitch = (SlipButton) root.findViewById(R.id.setting_camera_loop_btn);

        upgradeLayout = root.findViewById(R.id.setting_device_upgrade_linear);
        fwVersionText = (TextView) root.findViewById(R.id.setting_camera_fwver_tv);
        fwUpdateText = (TextView) root.findViewById(R.id.setting_camera_fw_update_tv);

        // Each value row follows one pattern: if getOptions() is null the row and its divider are
        // hidden and no tag is set; otherwise the row gets this click listener and the Setting is
        // tagged on both the row and its text view.
        View resolution = root.findViewById(R.id.setting_capture_resolution_linear);
        Setting resol = configManager.getZoom();
        if (resol.getOptions() == null) {
            resolution.setVisibility(View.GONE);
            root.findViewById(R.id.setting_capture_resolution_div).setVisibility(View.GONE);
        } else {
            resolution.setOnClickListener(this);
            resolution.setTag(resol);
            CameraSettingFragment.this.resolutionText.setTag(resol);
            CameraSettingFragment.this.updateArrow(CameraSettingFragment.this.resolutionText,
                    resolution, resol);
        }

        View captureMode = root.findViewById(R.id.setting_capture_mode_linear);
        Setting exposure = configManager.getExposure();
        if (exposure.getOptions() == null) {
            captureMode.setVisibility(View.GONE);
            root.findViewById(R.id.setting_capture_mode_div).setVisibility(View.GONE);
        } else {
            captureMode.setOnClickListener(this);
            captureMode.setTag(exposure);
            CameraSettingFragment.this.captureModeText.setTag(exposure);
            CameraSettingFragment.this.updateArrow(CameraSettingFragment.this.captureModeText,
                    captureMode, exposure);
        }

        View measurement = root.findViewById(R.id.setting_camera_measurement_linear);
        Setting meterMode = configManager.getBitrate();
        if (meterMode.getOptions() == null) {
            measurement.setVisibility(View.GONE);
            root.findViewById(R.id.setting_camera_measurement_div).setVisibility(View.GONE);
        } else {
            measurement.setOnClickListener(this);
            measurement.setTag(meterMode);
            CameraSettingFragment.this.measurementText.setTag(meterMode);
            CameraSettingFragment.this.updateArrow(CameraSettingFragment.this.measurementText,
                    measurement, meterMode);
        }

        // The adjust switch depends on getFrame(); when that has no options the row is hidden and
        // the switch gets no state listener.
        View calibWrap = root.findViewById(R.id.setting_camera_calibwrap_linear);
        Setting calibWrapMode = configManager.getFrame();
        if (calibWrapMode.getOptions() == null) {
            calibWrap.setVisibility(View.GONE);
            root.findViewById(R.id.setting_camera_calibwrap_div).setVisibility(View.GONE);
        } else {
            adjustSwitch.setOnStateListener(this);
            adjustSwitch.setTag(calibWrapMode);
        }

        View timestamp = root.findViewById(R.id.setting_timestamp_linear);
        // The timestamp row depends on isConnected instead of on a Setting, so its switch carries
        // no tag.
        if (!configManager.isConnected()) {
            timestamp.setVisibility(View.GONE);
            root.findViewById(R.id.setting_timestamp_div).setVisibility(View.GONE);
        } else {
            timestampSwitch.setOnStateListener(this);
        }

        root.findViewById(R.id.setting_camera_slowshutter_linear).setVisibility(View.GONE);

        // The loop switch is fed by getSize(); its tag is read by refreshViews and passed to
        // toggleSetting or LoopConfirmListener.
        View frame = root.findViewById(R.id.setting_camera_loop_linear);
        Setting size = configManager.getSize();
        if (size.getOptions() == null) {
            frame.setVisibility(View.GONE);
            root.findViewById(R.id.setting_camera_loop_div).setVisibility(View.GONE);
        } else {
            loopSwitch.setOnStateListener(this);
            loopSwitch.setTag(size);
        }

        root.findViewById(R.id.setting_camera_wifi_linear).setOnClickListener(this);
        root.findViewById(R.id.setting_camera_storage_linear).setOnClickListener(this);
        root.findViewById(R.id.setting_device_info_linear).setOnClickListener(this);
        root.findViewById(R.id.setting_device_reset_linear).setOnClickListener(this);
        upgradeLayout.setOnClickListener(this);

        // The upgrade row stays disabled until updateFwVersion reports newer firmware.
        upgradeLayout.setEnabled(false);
    }

    @Override
    public final void onCheckedChanged(SlipButton sb, boolean isChecked) {
        // Recorded before dispatch so onResult or a confirm listener can flip this switch back on
        // failure or cancel.
        pendingSwitch = sb;
        switch (sb.getId()) {
            case R.id.setting_camera_low_btn:
                toggleSetting((Setting) sb.getTag(), isChecked);
                break;

            case R.id.setting_camera_loop_btn:
                // Turning loop on needs confirmation first; turning it off is applied at once
                // through toggleSetting.
                if (isChecked) {
                    Setting loop = (Setting) sb.getTag();
                    showConfirmDialog(R.string.setting_dialog_title_loop, R.string.setting_dialog_msg_loop,
                            new LoopConfirmListener(this, loop));
                } else {
                    toggleSetting((Setting) sb.getTag(), isChecked);
                }
                break;

            case R.id.setting_capture_timestamp_btn:
                // Timestamp and adjust are checked against each other. E.g. with adjust on,
                // turning timestamp on opens a dialog, and cancelling toggles timestamp back off;
                // turning timestamp off, or on while adjust is off, calls setMode at once.
                if (isChecked && adjustSwitch.isChecked()) {
                    showConfirmDialog(R.string.setting_dialog_title_time_stamp, R.string.setting_dialog_msg_time_stamp,
                            new TimestampConfirmListener(this));
                } else {
                    refreshHost();
                    configManager.setMode(isChecked, sessionId);
                }
                break;

            case R.id.setting_camera_adjust_btn:
                // Mirror of the timestamp case: adjust on while timestamp is on asks first,
                // otherwise setFlag is sent at once.
                if (isChecked && timestampSwitch.isChecked()) {
                    showConfirmDialog(R.string.setting_dialog_title_calib_wrap, R.string.setting_dialog_msg_calib_wrap,
                            new CalibWrapConfirmListener(this));
                } else {
                    refreshHost();
                    configManager.setFlag(isChecked, sessionId);
                }
                break;

            default:
                // Unknown switches clear pendingSwitch so a later failure cannot toggle the wrong
                // button.
                pendingSwitch = null;
                break;
        }
    }

    @Override
    protected final void updateFwVersion(boolean newFirmware, String ver) {
        // newFirmware true enables the row, shows the update label and hides the version; false
        // disables the row and shows the version. The version text is set either way.
        upgradeLayout.setEnabled(newFirmware);
        fwUpdateText.setVisibility(newFirmware ? View.VISIBLE : View.GONE);
        fwVersionText.setVisibility(newFirmware ? View.GONE : View.VISIBLE);
        fwVersionText.setText(ver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_capture_resolution_linear: {
                // The row's first child is taken as its title text view and used as the chooser
                // title.
                ViewGroup vg = (ViewGroup) v;
                TextView title = (TextView) vg.getChildAt(0);
                final Setting resolution = (Setting) v.getTag();
                OptionList opts = resolution.getOptions();
                // One label per option index, formatted like the row's value text, e.g. a width
                // 1920, height 1080 option shows as 1920x1080 on ResolutionSetting.
                String[] options = new String[opts.getCount()];
                for (int i = 0; i < opts.getCount(); ++i) {
                    options[i] = formatValue(opts.getValue(i, ""));
                }
                showOptions(resolution, title.getText().toString(), options);
            }
            break;

            case R.id.setting_camera_wifi_linear:
                openWifiSettings();
                break;

            case R.id.setting_camera_storage_linear:
                openStorageSettings();
                break;

            case R.id.setting_device_info_linear:
                openDeviceInfo();
                break;

            case R.id.setting_device_upgrade_linear:
                // Opens the host's update page with 2, the same number sendRequest passes for this
                // page's firmware task.
                showPage(2);
                break;

            case R.id.setting_device_reset_linear:
                showResetDialog();
                break;

            case R.id.setting_capture_mode_linear: {
                ViewGroup vg = (ViewGroup) v;
                TextView title = (TextView) vg.getChildAt(0);
                // No labels are passed, so names arrives in the host as an empty array.
                showOptions((Setting) v.getTag(), title.getText().toString());
            }
            break;

            case R.id.setting_camera_measurement_linear: {
                ViewGroup vg = (ViewGroup) v;
                TextView title = (TextView) vg.getChildAt(0);
                final Setting mode = (Setting) v.getTag();
                OptionList opts = mode.getOptions();
                String[] options = new String[opts.getCount()];
                for (int i = 0; i < opts.getCount(); ++i) {
                    // Labels use formatMeterMode, so an option whose value matches no known mode
                    // shows as an empty entry.
                    options[i] = formatMeterMode(opts.getValue(i, ""));
                }
                showOptions(mode, title.getText().toString(), options);
            }
            break;

            case R.id.nvg_fin_tv:
                finishEditing();
                break;
        }
    }
}
