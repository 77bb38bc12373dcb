package com.soltalor.launcher.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base view class of the sidebar containers.
 */
public class BaseContainer extends LinearLayout {
	/**
	 * Base view constructor.
	 * 
	 * @param context
	 *            Current context.
	 * @param attrs
	 *            Attribute set.
	 */
	public BaseContainer(Context context, AttributeSet attrs) {
		// Only this two-argument constructor exists, so the view can be inflated from XML but not
		// built from a context alone.
		super(context, attrs);
	}

}
