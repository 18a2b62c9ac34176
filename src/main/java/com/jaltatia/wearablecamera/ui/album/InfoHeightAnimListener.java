/*
 * Sets each integer produced by setInfoVisible's animator as the info panel's layout height and
 * requests a layout, so the panel grows or shrinks frame by frame.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.animation.ValueAnimator;

final class InfoHeightAnimListener implements ValueAnimator.AnimatorUpdateListener {
    final AlbumPageActivity activity;

    InfoHeightAnimListener(AlbumPageActivity albumviewpageractivity) {
        super();
        activity = albumviewpageractivity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueanimator) {
        activity.infoLayout.getLayoutParams().height = ((Integer)valueanimator.getAnimatedValue()).intValue();
        activity.infoLayout.requestLayout();
    }
}
