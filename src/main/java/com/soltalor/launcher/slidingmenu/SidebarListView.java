package com.soltalor.launcher.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.soltalor.launcher.slidingmenu.lib.CustomViewAbove;

/**
 * List view used by the sidebar.
 */
public class SidebarListView extends ListView {
	/**
	 * List view constructor.
	 * 
	 * @param context
	 *            Current context.
	 * @param attrs
	 *            Attribute set.
	 * @param defStyleAttr
	 *            Default style.
	 */
	public SidebarListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * List view constructor.
	 * 
	 * @param context
	 *            Current context.
	 * @param attrs
	 *            Attribute set.
	 */
	public SidebarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The flag is static, so it gates every SidebarListView at once. Returning false on the down
	 * event also keeps the rest of that gesture from reaching this list.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// Ignore touches while the sidebar does not accept them.
		if (!CustomViewAbove.sidebarTouchEnabled) {
			return false;
		}
		return super.dispatchTouchEvent(e);
	}
}
