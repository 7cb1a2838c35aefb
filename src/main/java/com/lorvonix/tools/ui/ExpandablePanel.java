package com.lorvonix.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical panel whose first child is a handle and second child the content. The content
 * starts collapsed; tapping the handle toggles it.
 */
public class ExpandablePanel extends LinearLayout {

	/** Told when the content is shown or hidden. */
	public interface OnExpandListener {
		void onExpand(View handle, View content);
		void onCollapse(View handle, View content);
	}

	private View mHandle;
	private View mContent;
	private boolean mExpanded = false;
	private OnExpandListener mListener;

	public ExpandablePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Vertical so the content shows below the handle.
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Checked at inflation, so a layout without both children fails at once; children after
		// the second are ignored.
		if (getChildCount() < 2)
			throw new IllegalStateException("ExpandablePanel needs a handle and a content child");
		mHandle = getChildAt(0);
		mContent = getChildAt(1);
		// Content starts hidden and mExpanded starts false, so the two agree.
		mContent.setVisibility(GONE);
		mHandle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mExpanded)
					hide();
				else
					expand();
			}
		});
	}

	/** Shows the content. */
	public void expand() {
		// Repeated calls do nothing and do not notify the listener again.
		if (mExpanded)
			return;
		mExpanded = true;
		mContent.setVisibility(VISIBLE);
		if (mListener != null)
			mListener.onExpand(mHandle, mContent);
	}

	/** Hides the content. */
	public void hide() {
		if (!mExpanded)
			return;
		mExpanded = false;
		mContent.setVisibility(GONE);
		if (mListener != null)
			mListener.onCollapse(mHandle, mContent);
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public void setOnExpandListener(OnExpandListener listener) {
		mListener = listener;
	}
}
