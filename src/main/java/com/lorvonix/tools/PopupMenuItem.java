package com.lorvonix.tools;

/**
 * One popup menu entry: an icon and a text, both resource ids.
 */
public class PopupMenuItem {

	private final int mIconResId;
	private final int mTextResId;

	/**
	 * An icon id of 0 shows no icon, since the adapter passes it to
	 * setCompoundDrawablesWithIntrinsicBounds.
	 */
	public PopupMenuItem(int iconResId, int textResId) {
		mIconResId = iconResId;
		mTextResId = textResId;
	}

	public int getIconResId() {
		return mIconResId;
	}

	public int getTextResId() {
		return mTextResId;
	}
}
