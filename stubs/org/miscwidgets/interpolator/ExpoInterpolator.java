/*
 * Stand-in for org.miscwidgets.interpolator.ExpoInterpolator (android-misc-widgets), which no
 * registry serves: the exponential easing-out curve.
 */
package org.miscwidgets.interpolator;

import android.view.animation.Interpolator;

/**
 * Exponential easing out.
 */
public class ExpoInterpolator implements Interpolator {

	/**
	 * Type ignored: always eases out.
	 */
	public ExpoInterpolator(EasingType.Type type) {
	}

	@Override
	public float getInterpolation(float t) {
		if (t <= 0f)
			return 0f;
		if (t >= 1f)
			return 1f;
		return (float) (1 - Math.pow(2, -10 * t));
	}
}
