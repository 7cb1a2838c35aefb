/*
 * Stand-in for ActionBarSherlock's com.actionbarsherlock.internal.widget.IcsListPopupWindow:
 * the 4.4.0 class lacks the setMaxHeight the app calls, so this one builds on the platform
 * android.widget.ListPopupWindow and adds only that.
 */
package com.actionbarsherlock.internal.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

/**
 * List popup whose list can be kept below a maximum height.
 */
public class IcsListPopupWindow extends ListPopupWindow {

	private final Context mContext;
	private ListAdapter mAdapter;
	private int mMaxHeight = 0;

	public IcsListPopupWindow(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter;
	}

	/** Maximum height of the list in pixels; 0 or less means no limit. */
	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
	}

	@Override
	public void show() {
		if (mMaxHeight > 0 && mAdapter != null)
			setHeight(measureItemsHeight() > mMaxHeight ? mMaxHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
		super.show();
	}

	private int measureItemsHeight() {
		int width = getWidth();
		int widthSpec = width > 0
				? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		FrameLayout parent = new FrameLayout(mContext);
		int total = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View item = mAdapter.getView(i, null, parent);
			item.measure(widthSpec, heightSpec);
			total += item.getMeasuredHeight();
		}
		return total;
	}
}
