package com.jaltatia.wearablecamera.ui.live;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jaltatia.wearablecamera.core.beans.StatusFlags;
import com.jaltatia.wearablecamera.ui.view.LongPressButton;
import com.jaltatia.wearablecamera.ui.view.TPModeLayout;
import com.jaltatia.wearablecamera.videoview.TPVideoView;

/**
 * Screen-side contract driven by the live presenters, which reach it through their model's view
 * field.
 */
public interface LiveView {
    void hideLoading();

    void onResumed();

    void onStopped();

    void onDestroyed();

    void onPaused();

    void onDetached();

    boolean isStopped();

    void hideTitleBar();

    void onPreviewStarted();

    TPModeLayout getModeLayout();

    TPModeLayout getQualityLayout();

    ImageView getSettingsButton();

    LongPressButton getMainButton();

    ImageView getBatteryImage();

    TPVideoView getVideoView();

    void setTitleColor(int color);

    void setBackVisible(boolean visible);

    void setInfoText(String message);

    void showBlurImage(Bitmap bitmap);

    void setVideoSize(int width, int height);

    void setHintText(String message);

    void setBackImageResource(int resId);

    /**
     * Capture progress receives the whole LiveState, so the view can decide from both the state
     * name and the stateType.
     */
    void showCaptureProgress(LiveState state);

    void hideCaptureProgress(LiveState state);

    void setRedDotVisible(boolean visible);

    void setCameraName(String name);

    void updateLiveState(LiveState state);

    void updateStatus(StatusFlags status);

    void setTimingText(String string);

    void setBurstVisible(boolean visible);

    void stopBurst();

    void updateCaptureUi(LiveState state);
}
