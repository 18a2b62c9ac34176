/*
 * Lists the screen operations the live presenters call: preview sizing and blur, battery and
 * camera name display, toasts and hints, control locking, sounds, and accessors for the mode
 * lists, video view and buttons. The state callbacks receive the shared LiveState, so the screen
 * reads the state name and type from it directly.
 */
package com.jaltatia.wearablecamera.ui.live;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jaltatia.wearablecamera.core.beans.StatusFlags;
import com.jaltatia.wearablecamera.ui.view.LongPressButton;
import com.jaltatia.wearablecamera.ui.view.TPModeLayout;
import com.jaltatia.wearablecamera.videoview.TPVideoView;

/**
 * Screen-side contract driven by the live presenters, which reach it through their model's view
 * field. LiveViewFragment implements it.
 */
public interface LiveView {
    void setTimingText(int interval);

    /**
     * Height comes before width in this signature.
     */
    void adjustPreviewSize(int height, int width);

    void setBlurBitmap(Bitmap bitmap);

    void updateBattery(StatusFlags statusFlags);

    void onRecordState(LiveState state);

    void setCameraName(String cameraName);

    void showToastRes(int resid);

    /**
     * The burst UI; it starts the burst shot ticker.
     */
    void onCaptureState(LiveState state);

    void showToast(String message);

    void setControlsLocked(boolean locked);

    /**
     * The single-photo UI.
     */
    void onBurstState(LiveState state);

    void showHint(String hint);

    void applyLock(boolean lock);

    void lockAll();

    void onElapsedState(LiveState state);

    void playSound(String mode);

    void setMainButtonLocked(boolean lock);

    boolean isPortrait();

    ImageView getProgressImage();

    void clearBlur();

    TPModeLayout getModeItemList();

    void cancelTimer();

    TPModeLayout getModeList();

    void setLucencyBackground();

    void showItemList();

    TPVideoView getVideoView();

    void showModeList();

    void clearHint();

    void lockUi();

    void stopLivePreview();

    void lockInput();

    LongPressButton getMainButton();

    ImageView getSettingsButton();
}
