/*
 * Stand-in for org.miscwidgets.interpolator.ExpoInterpolator (android-misc-widgets), which no
 * registry serves: the exponential easing curve.
 */
package org.miscwidgets.interpolator;

import android.view.animation.Interpolator;

/**
 * Exponential easing in, out or both.
 */
public class ExpoInterpolator implements Interpolator {

	private final EasingType.Type mType;

	public ExpoInterpolator(EasingType.Type type) {
		mType = type;
	}

	@Override
	public float getInterpolation(float t) {
		if (t <= 0f)
			return 0f;
		if (t >= 1f)
			return 1f;
		switch (mType) {
		case IN:
			return (float) Math.pow(2, 10 * (t - 1));
		case OUT:
			return (float) (1 - Math.pow(2, -10 * t));
		case INOUT:
		default:
			if (t < 0.5f)
				return (float) (0.5 * Math.pow(2, 10 * (2 * t - 1)));
			return (float) (0.5 * (2 - Math.pow(2, -10 * (2 * t - 1))));
		}
	}
}
