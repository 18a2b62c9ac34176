/*
 * Quintic ease-out curve f(t) = (t - 1)^5 + 1, which starts fast and settles at 1; for example 0.5
 * gives 0.96875.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.view.animation.Interpolator;

final class QuinticEaseOutInterpolator implements Interpolator {

	public final float getInterpolation(float input) {
		input = input - 1;
		return input * (input * input * input * input) + 1;
	}
}
