/*
 * Lists what a presenter can ask of the Wi-Fi setup screen, from filling in fields and showing
 * errors or dialogs to leaving for the main screen. Every method returns void, so nothing flows
 * back to the presenter.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.widget.EditText;
import android.widget.ImageView;

/**
 * The Wi-Fi setup screen as WifiSetupPresenter drives it.
 */
public interface WifiSetupView {

    void togglePasswordVisibility(ImageView imageView, EditText pwdEdit);

    void fillSsid(String ssid);

    void showLoadingDialog();

    void dismissLoadingDialog();

    void showPasswordError(int res);

    void showSsidError(int res);

    void showTip(int resourceId);

    void showConnecting();

    void showConnectFailDialog();

    void showConnectTimeout();

    void showLoseConnectDialog();

    void showSettingFailed();

    void clearFocus();

    void openMainScreen();
}
