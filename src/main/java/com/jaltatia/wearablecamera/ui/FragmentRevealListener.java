/*
 * Animator listener that sets a fragment's view to VISIBLE when the animation ends;
 * FragmentAnimator adds it only to the entering slide from the left.
 */
package com.jaltatia.wearablecamera.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.view.View;

final class FragmentRevealListener extends AnimatorListenerAdapter {
    final Fragment fragment;

    FragmentRevealListener(Fragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // getView() is read when the animation ends, not when the listener is built.
        this.fragment.getView().setVisibility(View.VISIBLE);
    }
}
