/*
 * Runs when the welcome splash video ends. It marks the splash complete, stops playback and shows
 * the last-frame image as the background. If no devices are known it opens the add-device wizard;
 * otherwise it reveals the list with a 500 ms animation and posts delayedShowTask for the same
 * delay.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.View;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.Logger;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final DeviceListFragment fragment;

    VideoCompletionListener(final DeviceListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onCompletion(final MediaPlayer mp) {
        Logger.flush();
        // Set before maybeShowUpdates below, which would otherwise return without showing
        // anything.
        this.fragment.splashCompleted = true;
        this.fragment.videoView.stopPlayback();
        this.fragment.backgroundContainer.setBackgroundResource(R.drawable.bg_welcome_last_frame);
        // If the list request has not answered by the time the video ends, the list is still empty
        // and the wizard opens.
        if (this.fragment.devices.isEmpty()) {
            Activity activity = this.fragment.getActivity();
            if (activity != null) {
                this.fragment.openWizard(activity);
            }
        } else {
            // Update checks that finished during the video are shown now that the splash is done.
            this.fragment.maybeShowUpdates();
            this.fragment.contentContainer.setVisibility(View.VISIBLE);
            this.fragment.addDeviceLayout.setVisibility(View.VISIBLE);
            DisplayMetrics metrics = new DisplayMetrics();
            Activity activity = this.fragment.getActivity();
            // A detached fragment has no activity, so the reveal animation is skipped.
            if (activity == null) {
                return;
            }
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The info layout and the list start 69 dp lower and the add-device layout 99 dp
            // lower, converted to pixels with the display metrics, and all slide up to 0.
            ObjectAnimator infoAnim = ObjectAnimator.ofFloat(
                    this.fragment.deviceInfoLayout,
                    "translationY",
                    new float[] {CommonUtils.dipToPx(metrics, 69), 0f }
            );
            ObjectAnimator listAnim = ObjectAnimator.ofFloat(
                    this.fragment.deviceListView,
                    "translationY",
                    new float[] {CommonUtils.dipToPx(metrics, 69), 0f }
            );
            ObjectAnimator addAnim = ObjectAnimator.ofFloat(
                    this.fragment.addDeviceLayout,
                    "translationY",
                    new float[] {CommonUtils.dipToPx(metrics, 99), 0f }
            );
            // The settings button fades from transparent to opaque at the same time.
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(
                    this.fragment.appSettingButton,
                    "alpha",
                    new float[] {0f, 1f }
            );
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(infoAnim, listAnim, addAnim, alphaAnim);
            animatorSet.setDuration(500);
            animatorSet.start();
            this.fragment.handler.postDelayed(this.fragment.delayedShowTask, 500);
        }
    }
}
