/*
 * Builds the slide animation for fragment transitions. It measures the default display's width and
 * moves the fragment's translationX across that distance, with the direction picked from the enter
 * flag and the nextAnim code. Only the slide in from the left gets a FragmentRevealListener, which
 * makes the fragment's view visible when the slide ends. A null result tells the calling fragment,
 * as in CollectionChooseFragment.onCreateAnimator, to fall back to the framework's own animator.
 */
package com.jaltatia.wearablecamera.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.utils.Logger;

public class FragmentAnimator {
    private static final String TAG;

    static {
        TAG = FragmentAnimator.class.getSimpleName();
    }

    public FragmentAnimator() {
        super();
    }

    /**
     * Entering with nextAnim 1 slides from +width to 0, and entering with 4 slides from -width to
     * 0. Exiting with 2 slides from 0 to -width, and exiting with 8 slides from 0 to +width. On a
     * 1080-pixel-wide display, entering with 1 animates translationX from 1080 to 0. Null comes
     * back when the fragment or its activity is null, or when no case matches and nextAnim is 0.
     */
    public static final Animator createAnimator(Fragment fragment, int transit, boolean enter, int nextAnim) {
        AnimatorSet animatorSet = null;
        String message = "onCreateAnimator transit=" + transit + "#enter=" + enter + "#nextAnim=" + nextAnim;
        Logger.flush();
        if(fragment == null) {
            Logger.error(TAG, "onCreateAnimator fragment is null");
        }
        else {
            Activity activity = fragment.getActivity();
            if(activity == null) {
                Logger.error(TAG, "fragment\'s activity is null");
            }
            else {
                WindowManager windowManager = activity.getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                float width = ((float)size.x);
                // Slide horizontally by the screen width, direction chosen by nextAnim
                if(enter) {
                    if(nextAnim == 1) {
                        animatorSet = new AnimatorSet();
                        animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(fragment, "translationX", new float[]{width, 0f})});
                    }
                    else if(nextAnim == 4) {
                        animatorSet = new AnimatorSet();
                        animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(fragment, "translationX", new float[]{-width, 0f})});
                        animatorSet.addListener(new FragmentRevealListener(fragment));
                    }
                }
                else if(nextAnim == 2) {
                    animatorSet = new AnimatorSet();
                    animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(fragment, "translationX", new float[]{0f, -width})});
                }
                else if(nextAnim == 8) {
                    animatorSet = new AnimatorSet();
                    animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(fragment, "translationX", new float[]{0f, width})});
                }

                // An unmatched nonzero code returns an empty set, which moves nothing, instead of
                // null, so the caller does not substitute the default animator.
                if(animatorSet == null) {
                    Logger.info(TAG, "failed to create animator for enter=" + enter + " nextAnim=" + nextAnim);
                    if(nextAnim != 0) {
                        animatorSet = new AnimatorSet();
                    }
                }
                else {
                    // The duration comes from an integer resource and is applied only to the four
                    // matched slides.
                    animatorSet.setDuration(((long)activity.getResources().getInteger(R.integer.config_translate_animation_duration)));
                }
            }
        }

        return animatorSet;
    }
}
