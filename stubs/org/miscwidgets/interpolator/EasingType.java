/*
 * Stand-in for org.miscwidgets.interpolator.EasingType (android-misc-widgets), which no
 * registry serves; only the easing direction used by the app.
 */
package org.miscwidgets.interpolator;

/**
 * Easing directions.
 */
public class EasingType {

	public enum Type {
		OUT
	}
}
