/*
 * Stand-in for the SpinKit loading-indicator view (com.spinkit.SpinKitView): an indeterminate
 * ProgressBar whose indeterminate drawable is a Sprite (THREE_BOUNCE unless the app sets
 * another with setIndeterminateDrawable).
 */
package com.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

	public SpinKitView(Context context) {
		this(context, null);
	}

	public SpinKitView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setIndeterminate(true);
		setIndeterminateDrawable(SpriteFactory.create(Style.THREE_BOUNCE));
	}
}
