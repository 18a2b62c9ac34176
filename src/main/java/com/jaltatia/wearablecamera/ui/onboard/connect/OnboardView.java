/*
 * Declares the onboarding screen callbacks: scan and connect start or end, progress updates, and
 * tip, message, error, failure and success displays.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

public interface OnboardView {

    void onConnectStart();

    void onScanEnd();

    void onScanStart();

    void setProgress(int progress);

    void showSettingFailed();

    void showError(int resId);

    void showMessage(String message);

    void showSuccess();

    void showTip(int resId);

    void showConnecting();
}
