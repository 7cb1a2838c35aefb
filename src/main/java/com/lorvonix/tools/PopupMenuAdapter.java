/*
 * Turns PopupMenuItem entries into rows for a popup list. Each row is inflated from the given
 * layout, or reused, and the item's text and icon go into its text1 TextView, with the icon on the
 * left.
 */
package com.lorvonix.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Shows popup menu items as a text with its icon on the left.
 */
public class PopupMenuAdapter extends ArrayAdapter<PopupMenuItem> {

	private final int mLayoutResId;
	private final LayoutInflater mInflater;

	public PopupMenuAdapter(Context context, int layoutResId, PopupMenuItem[] items) {
		super(context, layoutResId, items);
		mLayoutResId = layoutResId;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout must hold a TextView with id android.R.id.text1, or the lookup below returns
		// null.
		View view = convertView != null ? convertView : mInflater.inflate(mLayoutResId, parent, false);
		TextView text = (TextView) view.findViewById(android.R.id.text1);
		PopupMenuItem item = getItem(position);
		text.setText(item.getTextResId());
		text.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
		// The 8 dp gap is converted to pixels: at density 2.0 it is 16 px, and the cast truncates
		// any fraction.
		text.setCompoundDrawablePadding((int) (8 * getContext().getResources().getDisplayMetrics().density));
		return view;
	}
}
