package com.jaltatia.wearablecamera.ui.settings;

import android.view.View;

import com.jaltatia.wearablecamera.core.beans.Setting;
import com.jaltatia.wearablecamera.ui.BaseActivity;

/**
 * Host of a settings page: opens the sub-pages and shows the loading and error states.
 */
public interface SettingNavigator {

    BaseActivity getHostActivity();

    View getView();

    void openUpdate(int type);

    void openChooser(Setting setting, String title, String... shortOptionNames);

    void openDetail();

    void openStorage();

    void openAbout();

    void goBack();

    void showLoading();

    void hideLoading();

    void showError();
}
