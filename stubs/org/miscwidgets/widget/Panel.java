/*
 * Stand-in for org.miscwidgets.widget.Panel (android-misc-widgets), which no registry serves:
 * a simplified top panel with only the members the app calls.
 */
package org.miscwidgets.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

/**
 * Vertical top panel: the first child is the content, the second the handle. The content
 * starts closed; tapping the handle opens or closes it.
 */
public class Panel extends LinearLayout {

	private static final int ANIMATION_DURATION = 300;

	private View mContent;
	private View mHandle;
	private boolean mOpen = false;
	private Interpolator mInterpolator;
	private Drawable mClosedHandle;
	private Drawable mOpenedHandle;
	private int mOpenedDistFromBottomPx = 0;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Always a top panel; the library's Panel can also open from the bottom, left or right.
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are taken by position; the library's Panel finds them through its handle and
		// content attributes.
		if (getChildCount() < 2)
			throw new IllegalStateException("Panel needs a content and a handle child");
		mContent = getChildAt(0);
		mHandle = getChildAt(1);
		mContent.setVisibility(GONE);
		mHandle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOpen(!mOpen, true);
			}
		});
		applyHandleBackground();
	}

	/**
	 * Opens or closes the content; returns false when it is already in that state. The state
	 * changes at once, the animation is only visual.
	 */
	public boolean setOpen(boolean open, boolean animate) {
		if (mOpen == open || mContent == null)
			return false;
		mOpen = open;
		mContent.clearAnimation();
		applyHandleBackground();

		if (open) {
			mContent.setVisibility(VISIBLE);
			if (animate)
				mContent.startAnimation(createAnimation(0f, 1f));
		}
		else if (animate) {
			Animation anim = createAnimation(1f, 0f);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// reopened meanwhile: keep the content shown
					if (!mOpen)
						mContent.setVisibility(GONE);
				}
			});
			mContent.startAnimation(anim);
		}
		else {
			mContent.setVisibility(GONE);
		}
		return true;
	}

	public boolean isOpen() {
		return mOpen;
	}

	/** Interpolator of the open/close animation. */
	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	/** Handle background while closed. */
	public void setClosedHandle(Drawable drawable) {
		mClosedHandle = drawable;
		applyHandleBackground();
	}

	/** Handle background while open. */
	public void setOpenedHandle(Drawable drawable) {
		mOpenedHandle = drawable;
		applyHandleBackground();
	}

	/** Space in dp kept between the open panel and the bottom of its parent. */
	public void setOpenedPanelDistFromBottom(int dp) {
		mOpenedDistFromBottomPx = (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!mOpen || mContent == null
				|| MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
			return;

		// too tall: shrink the content so the panel ends the given distance above the bottom
		int maxHeight = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - mOpenedDistFromBottomPx);
		int excess = getMeasuredHeight() - maxHeight;
		if (excess > 0) {
			int contentHeight = Math.max(0, mContent.getMeasuredHeight() - excess);
			mContent.measure(MeasureSpec.makeMeasureSpec(mContent.getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
			setMeasuredDimension(getMeasuredWidth(), maxHeight);
		}
	}

	private Animation createAnimation(float fromY, float toY) {
		// scales the content from its top edge
		Animation anim = new ScaleAnimation(1f, 1f, fromY, toY,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		anim.setDuration(ANIMATION_DURATION);
		if (mInterpolator != null)
			anim.setInterpolator(mInterpolator);
		return anim;
	}

	@SuppressWarnings("deprecation")
	private void applyHandleBackground() {
		if (mHandle == null)
			return;
		Drawable d = mOpen ? mOpenedHandle : mClosedHandle;
		if (d != null)
			mHandle.setBackgroundDrawable(d);
	}
}
