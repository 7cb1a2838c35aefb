/*
 * Builds a common window frame. It sets the window layout, fills the title icon and text, and
 * inflates the subclass's content layout into the scroll area.
 */
package com.lorvonix.batteryindicator;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Activity which has common window look.
 */
public abstract class WindowActivity extends ThemedActivity
{
	/**
	 * Subclasses must assign these three resource ids before calling super.onCreate, because
	 * onCreate reads them right away.
	 */
	protected int mIconResId;
	protected int mTitleResId;
	protected int mContentLayoutResId;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.window );

		ImageView imageView = (ImageView)findViewById( R.id.imageWindowTitleIcon );
		imageView.setImageResource( mIconResId );

		TextView textTitle = (TextView)findViewById( R.id.textWindowTitle );
		textTitle.setText( mTitleResId );

		ScrollView scrollContent = (ScrollView)findViewById( R.id.scrollContent );
		LayoutInflater inflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// Passing true attaches the inflated root to the scroll view using the scroll view's
		// layout parameters.
		inflater.inflate( mContentLayoutResId, scrollContent, true );
    }
}
