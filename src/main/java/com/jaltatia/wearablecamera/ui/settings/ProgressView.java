/*
 * Loading and error display contract that CameraSettingActivity implements for its settings
 * fragments.
 */
package com.jaltatia.wearablecamera.ui.settings;

public interface ProgressView {
    void showLoading();

    void hideLoading();

    void showError(String msg);
}
