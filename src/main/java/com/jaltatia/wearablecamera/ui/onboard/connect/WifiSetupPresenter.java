/*
 * Adapts WifiConnectPresenter's OnboardView callbacks to a WifiSetupView, and forwards that view's
 * user actions to the connect presenter it creates. The expected order is initConnect, then
 * beginConnect to subscribe to events, then connect or retryConnect; detach releases the connect
 * presenter.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.widget.EditText;
import android.widget.ImageView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.CameraCommandBase;
import com.jaltatia.wearablecamera.utils.Logger;

public class WifiSetupPresenter implements OnboardView {
    private static final String TAG = WifiSetupPresenter.class.getSimpleName();
    private WifiSetupView view;
    private WifiConnectPresenter presenter;

    public WifiSetupPresenter(WifiSetupView view) {
        this.view = view;
        presenter = new WifiConnectPresenter(this);
    }


    public void detach() {
        this.view = null;
        presenter.release();
    }

    public void initConnect(CameraCommandBase cmd) {
        presenter.start(cmd);
    }

    public void beginConnect() {
        presenter.register();
        presenter.showPasswordTip();
    }

    public void unregisterEvents() {
        presenter.unregister();
    }

    public void togglePasswordVisibility(ImageView image) {
        // The EditText to toggle is taken from the image's tag, so the tag must hold the password
        // field.
        view.togglePasswordVisibility(image, (EditText) image.getTag());
    }

    public void retryConnect() {
        view.showLoadingDialog();
        presenter.sendConfig();
    }

    public void refreshView() {
        if (view == null) {
            Logger.warn(TAG, "View reference is not exists.");
            return;
        }
        view.showConnectTimeout();
    }

    public void stop() {
        presenter.stopListening();
    }

    public void connect(boolean viaProxy, String ssid, String password) {
        view.clearFocus();
        // A loading dialog appears only on the upload path; viaProxy instead leads to the
        // lose-connection dialog through onConnectStart.
        if (!viaProxy) view.showLoadingDialog();
        presenter.connect(ssid, password, viaProxy);
    }

    @Override
    public void showSuccess() {
        view.openMainScreen();
    }

    @Override
    public void showError(int resid) {
        // Maps validation codes: -1 to the enter-password text, -2 to blank, -3 to too short, and
        // any other non-zero code to the generic password error.
        view.showPasswordError(resid == -1 ? R.string.please_input_pwd : resid == -2 ? R.string.pwd_is_blank : resid == -3 ? R.string.pwd_min_length_error : R.string.wifi_pwd_error);
        view.dismissLoadingDialog();
    }

    @Override
    public void showTip(int resid) {
        // Codes -1 and -2 map to the empty and blank SSID texts, -3 and -5 share the length text,
        // and anything else gets the generic SSID error.
        view.showSsidError(resid == -1 ? R.string.please_input_ssid : resid == -2 ? R.string.ssid_is_blank : (resid == -3 || resid == -5) ? R.string.wifi_ssid_length_error : R.string.wifi_ssid_error);
        view.dismissLoadingDialog();
    }

    @Override
    public void showSettingFailed() {
        view.dismissLoadingDialog();
        view.showSettingFailed();
    }

    @Override
    public void showConnecting() {
        view.showConnecting();
    }

    @Override
    public void showMessage(String ssid) {
        view.fillSsid(ssid);
    }

    @Override
    public void setProgress(int resid) {
        view.showTip(resid);
    }

    /**
     * Called after the retries run out, this shows the same connect-timeout screen as refreshView.
     */
    @Override
    public void onScanStart() {
        view.showConnectTimeout();
    }

    @Override
    public void onScanEnd() {
        view.dismissLoadingDialog();
    }

    @Override
    public void onConnectStart() {
        view.showLoseConnectDialog();
    }
}
