/*
 * Operations the update presenters call on their screen, which UpdateFragment implements;
 * switchPresenter takes a state number that picks the next step.
 */
package com.jaltatia.wearablecamera.ui.settings.update;

import android.widget.ProgressBar;

import com.jaltatia.wearablecamera.core.beans.DevInfo;

public interface UpdateView {
    void setStatusText(String message);
    void setButtonEnabled(boolean enabled);
    void setHostEnabled(boolean enabled);
    void showProgress();
    boolean isDeviceOnline();
    DevInfo getDeviceInfo();
    ProgressBar getProgressBar();
    void switchPresenter(int state);
}
