/*
 * A horizontally scrolling row of folder title tabs kept in step with a ViewPager. setViewPager
 * registers an inner page listener and builds one TextView per adapter page. As the pager scrolls,
 * that listener records the position, scrolls the strip so the current tab sits near its start,
 * forwards each callback to an optional external listener, and blends scale and alpha between the
 * current and next titles. Tapping another tab jumps the pager straight to its page, while tapping
 * the current one reports to a title click listener. Only the current position survives state
 * saving.
 */
package com.soltalor.launcher.folder;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;

import java.util.ArrayList;
import java.util.Locale;

public class PagerSlidingTabStrip
	extends HorizontalScrollView {
	/**
	 * Styled attributes read in the constructor; their order gives the indices 0 and 1 passed to
	 * getDimensionPixelSize and getColor.
	 */
	private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor};
	public static final TimeInterpolator FADE_INTERPOLATOR = new AccelerateInterpolator();
	/**
	 * Static, so its latest value is shared by every strip in the process; only onPageSelected
	 * writes it.
	 */
	public static int selectedPosition = 0;
	private boolean allCaps;
	private ViewPropertyAnimator animator;
	/**
	 * Page index from the latest onPageScrolled, used to tell a tap on the current tab from a tap
	 * on another tab.
	 */
	private int currentPosition = 0;
	private LinearLayout.LayoutParams defaultTabParams;
	private LinearLayout.LayoutParams expandedTabParams;
	private int lastScrollX;
	/**
	 * Tab most recently styled by updateTabAppearance, reset to the non-selected look when a
	 * change arrives while the pager is idle.
	 */
	private int lastSelectedPosition = 0;
	private Locale locale;
	private final PageListener pageListener = new PageListener();
	public ViewPager.OnPageChangeListener pageChangeListener;
	private float positionOffset = 0.0F;
	/**
	 * Scale of titles other than the current one; those titles also use alpha 0.5.
	 */
	private float nonSelectedScale = 0.7F;
	/**
	 * Gap in pixels left before the tab that scrollToTab moves to; set to 40 dp in the
	 * constructor.
	 */
	private int scrollOffset = 40;
	private int scrollState = 0;
	private boolean shouldExpand = false;
	private int tabCount;
	private int tabPaddingLeftRight = 5;
	private LinearLayout tabsContainer;
	private OnTitleTextClickListener titleClickListener = null;
	/**
	 * Titles by page index; a missing or null entry yields an empty title.
	 */
	private ArrayList titles;
	private int textColor = -1;
	private Typeface typeface = null;
	private int typefaceStyle = 1;
	private int textSize = 22;
	protected boolean visible = true;
	private ViewPager viewPager;
	
	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setFillViewport(true);
		setWillNotDraw(true);
		this.tabsContainer = new LinearLayout(context);
		this.tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		this.tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(-2, -1));
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		// The large end padding gives the strip room to scroll later tabs toward its start, since
		// HorizontalScrollView cannot scroll past its content.
		this.tabsContainer.setPadding(Utilities.dpToPx(30.0F, displayMetrics), 0, Utilities.dpToPx(250.0F, displayMetrics), 0);
		addView(this.tabsContainer);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// scrollOffset and tab padding are dp values and textSize is an sp value; all are turned
		// into pixels before the XML attributes may replace the text size and colour.
		this.scrollOffset = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.scrollOffset, metrics));
		this.textSize = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.textSize, metrics));
		this.tabPaddingLeftRight = ((int) TypedValue.applyDimension(1, this.tabPaddingLeftRight, metrics));
		TypedArray array = context.obtainStyledAttributes(attrs, ATTRS);
		this.textSize = array.getDimensionPixelSize(0, this.textSize);
		this.textColor = array.getColor(1, this.textColor);
		array.recycle();
		this.defaultTabParams = new LinearLayout.LayoutParams(-2, -1);
		this.expandedTabParams = new LinearLayout.LayoutParams(0, -1, 1.0F);
		if (this.locale == null) {
			this.locale = getResources().getConfiguration().locale;
		}
		setOverScrollMode(2);
	}
	
	// Accessors used by the click and page listeners
	static int getCurrentPosition(PagerSlidingTabStrip strip) {
		return strip.currentPosition;
	}
	
	static OnTitleTextClickListener getTitleClickListener(PagerSlidingTabStrip strip) {
		return strip.titleClickListener;
	}
	
	static ViewPager getViewPager(PagerSlidingTabStrip strip) {
		return strip.viewPager;
	}
	
	static LinearLayout getTabsContainer(PagerSlidingTabStrip strip) {
		return strip.tabsContainer;
	}
	
	static void setCurrentPosition(PagerSlidingTabStrip strip, int position) {
		strip.currentPosition = position;
	}
	
	static void setPositionOffset(PagerSlidingTabStrip strip, float offset) {
		strip.positionOffset = offset;
	}
	
	static void setScrollState(PagerSlidingTabStrip strip, int state) {
		strip.scrollState = state;
	}
	
	static void scrollToTabOf(PagerSlidingTabStrip strip, int position, int offset) {
		strip.scrollToTab(position, offset);
	}
	
	static void applyScrollOffset(PagerSlidingTabStrip strip, int position, float offset) {
		strip.updateTabAppearance(position, offset);
	}
	
	/**
	 * Tapping a different tab jumps the pager there without smooth scrolling; tapping the current
	 * tab goes to the title click listener if one is set.
	 */
	private void addTab(final int position, View tab) {
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (PagerSlidingTabStrip.getCurrentPosition(PagerSlidingTabStrip.this) != position) {
					PagerSlidingTabStrip.getViewPager(PagerSlidingTabStrip.this).setCurrentItem(position, false);
				} else if (PagerSlidingTabStrip.getTitleClickListener(PagerSlidingTabStrip.this) != null) {
					PagerSlidingTabStrip.getTitleClickListener(PagerSlidingTabStrip.this).onTitleTextClick(position);
				}
			}
		});
		tab.setPadding(this.tabPaddingLeftRight, 0, this.tabPaddingLeftRight, 0);
		// Inserted at its page index, which populateTabs supplies in order after clearing the
		// container.
		this.tabsContainer.addView(tab, position, this.shouldExpand ? this.expandedTabParams : this.defaultTabParams);
	}

	private void addTextTab(int position, String title) {
		TextView tab = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.folder_tab_title, null);
		// Empty titles, including those populateTabs makes for missing entries, show as "Unnamed
		// folder".
		if (title.equals("")) {
			title = "Unnamed folder";
		}
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		addTab(position, tab);
		// New tabs start in the non-selected look; updateTabAppearance raises the current one as
		// the pager reports scrolling.
		tab.setAlpha(0.5F);
		tab.setScaleX(this.nonSelectedScale);
		tab.setScaleY(this.nonSelectedScale);
	}
	
	private void scrollToTab(int position, int offset) {
		// There is nothing to scroll to before tabs exist or for an index that has no tab.
		if (this.tabCount == 0) {
			return;
		}
		if (this.tabsContainer.getChildAt(position) == null) {
			return;
		}
		// Example: a tab at left 400 with offset 60 and scrollOffset 80 gives 380; scrollTo runs
		// only when that differs from the last value.
		int newScrollX = this.tabsContainer.getChildAt(position).getLeft() + offset;
		if (position >= 0 || offset > 0) {
			newScrollX -= this.scrollOffset;
		}
		if (newScrollX != this.lastScrollX) {
			this.lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}
	
	private void setAlphaAndScaleOfTitle(int position) {
		View view = this.tabsContainer.getChildAt(position);
		if ((view != null) && ((view instanceof TextView))) {
			view.setScaleX(this.nonSelectedScale);
			view.setScaleY(this.nonSelectedScale);
			view.setAlpha(0.5F);
		}
	}
	
	// Fades and scales the titles on both sides of the current scroll position
	private void updateTabAppearance(int position, float offset) {
		View view;
		if (this.tabsContainer != null) {
			// While the pager is idle, for example after a tab tap jumps pages, the previously
			// styled title is reset first, since the blend below only touches the current and next
			// tabs.
			if (this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
				setAlphaAndScaleOfTitle(this.lastSelectedPosition);
			}
			view = this.tabsContainer.getChildAt(position + 1);
			if ((view != null) && ((view instanceof TextView))) {
				// Example with scale 0.7 and offset 0.4: the next title grows to 0.82 at alpha
				// 0.7, and the current one below shrinks to 0.88 at alpha 0.8; offset 0 leaves the
				// current title at full size and the next in the non-selected look.
				float scale = this.nonSelectedScale + (1.0F - this.nonSelectedScale) * offset;
				view.setScaleX(scale);
				view.setScaleY(scale);
				view.setAlpha(0.5F + 0.5F * offset);
			}
			view = this.tabsContainer.getChildAt(position);
			if ((view != null) && ((view instanceof TextView))) {
				float scale = 1.0F - (1.0F - this.nonSelectedScale) * offset;
				view.setScaleX(scale);
				view.setScaleY(scale);
				view.setAlpha(1.0F - 0.5F * offset);
			}
		}
		// Stored even when the container is missing, so the next idle reset targets this tab.
		this.lastSelectedPosition = position;
	}
	
	public int getScrollOffset() {
		return this.scrollOffset;
	}
	
	public boolean getShouldExpand() {
		return this.shouldExpand;
	}
	
	public int getTabPaddingLeftRight() {
		return this.tabPaddingLeftRight;
	}
	
	public int getTextColor() {
		return this.textColor;
	}
	
	public int getTextSize() {
		return this.textSize;
	}
	
	/**
	 * Needs setViewPager to have set viewPager and titles; the tab count follows the adapter, not
	 * the titles list.
	 */
	public void populateTabs() {
		this.tabsContainer.removeAllViews();
		this.tabCount = this.viewPager.getAdapter().getCount();
		for (int i = 0; i < this.tabCount; i++) {
			String title = "";
			if ((i < this.titles.size()) && (this.titles.get(i) != null)) {
				// Entries are read as CharSequence, so the list must hold text.
				title = ((CharSequence) this.titles.get(i)).toString();
			}
			addTextTab(i, title);
		}
		// 填充完毕，在这里刷新TitleTextView的样式
		refreshTabTextStyles();
	}
	
	// 单独的方法用来刷新TitleTextView的样式
	private void refreshTabTextStyles() {
		// 把所有TitleTextView的样式都刷新一次
		for (int i = 0; i < this.tabCount; i++) {
			View child = this.tabsContainer.getChildAt(i);
			if ((child instanceof TextView)) {
				TextView tab = (TextView) child;
				// textSize is already in pixels, hence the pixel unit.
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
				tab.setTypeface(this.typeface, this.typefaceStyle);
				tab.setTextColor(this.textColor);
				tab.setPadding(this.tabPaddingLeftRight, 0, this.tabPaddingLeftRight, 0);
				// allCaps only turns caps on here, and it takes effect at the next refresh, since
				// setAllCaps does not refresh by itself.
				if (this.allCaps) {
					tab.setAllCaps(true);
				}
			}
		}
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable parcelable) {
		SavedState state = (SavedState)parcelable;
		super.onRestoreInstanceState(state.getSuperState());
		// Only currentPosition is brought back from the saved state.
		this.currentPosition = state.scrollPosition;
		requestLayout();
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState state = new SavedState(superState);
		state.scrollPosition = this.currentPosition;
		return state;
	}
	
	public void setAllCaps(boolean allCaps) {
		this.allCaps = allCaps;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}
	
	public void setOnTitleTextClickListener(OnTitleTextClickListener listener) {
		this.titleClickListener = listener;
	}
	
	public void setScrollOffset(int scrollOffset) {
		this.scrollOffset = scrollOffset;
		invalidate();
	}
	
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		requestLayout();
	}
	
	public void setTabPaddingLeftRight(int padding) {
		this.tabPaddingLeftRight = padding;
		refreshTabTextStyles();
	}
	
	public void setTabTitle(String title, int position) {
		// Indices at or beyond the tab count are skipped, and a negative one yields no child from
		// getChildAt, so nothing changes.
		if (position < this.tabsContainer.getChildCount()) {
			View child = this.tabsContainer.getChildAt(position);
			if ((child instanceof TextView)) {
				((TextView)child).setText(title);
			}
		}
	}
	
	public void setTabsVisible(boolean visible) {
		// Acts only on a real change; a running fade is cancelled so two fades never compete.
		if (this.visible != visible) {
			this.visible = visible;
			if (this.animator != null) {
				this.animator.cancel();
				this.animator = null;
			}
			float alpha;
			if (this.visible) {
				alpha = 1.0F;
			} else {
				alpha = 0.0F;
			}
			if (Float.compare(getAlpha(), alpha) != 0) {
				// Made visible before fading so a fade-in can be seen; fading out leaves the strip
				// visible at alpha 0.
				setVisibility(View.VISIBLE);
				// The ViewPropertyAnimator starts on its own, so no start call is needed.
				this.animator = animate().alpha(alpha).setInterpolator(FADE_INTERPOLATOR).setDuration(175L);
			}
		}
	}
	
	public void setTextColor(int color) {
		this.textColor = color;
		refreshTabTextStyles();
	}
	
	public void setTextColorResource(int resId) {
		this.textColor = getResources().getColor(resId);
		refreshTabTextStyles();
	}
	
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		refreshTabTextStyles();
	}
	
	public void setViewPager(ViewPager viewPager, ArrayList titles) {
		this.viewPager = viewPager;
		this.titles = titles;
		// The pager and titles are stored before the adapter check, which throws if the pager has
		// no adapter; populateTabs below reads both.
		if (viewPager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager.addOnPageChangeListener(this.pageListener);
		populateTabs();
	}
	
	private class PageListener
		implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			PagerSlidingTabStrip.setScrollState(PagerSlidingTabStrip.this, state);
			// At idle the strip snaps to the pager's current item with no offset.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				PagerSlidingTabStrip.scrollToTabOf(PagerSlidingTabStrip.this, PagerSlidingTabStrip.getViewPager(PagerSlidingTabStrip.this).getCurrentItem(), 0);
			}
			if (PagerSlidingTabStrip.this.pageChangeListener != null) {
				PagerSlidingTabStrip.this.pageChangeListener.onPageScrollStateChanged(state);
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			PagerSlidingTabStrip.setCurrentPosition(PagerSlidingTabStrip.this, position);
			PagerSlidingTabStrip.setPositionOffset(PagerSlidingTabStrip.this, positionOffset);
			try {
				// Scrolls in proportion to progress, so a 200 px tab at offset 0.5 lands 100 px
				// past its left. A missing tab raises NullPointerException, which is caught so the
				// rest of the callback still runs.
				PagerSlidingTabStrip.scrollToTabOf(PagerSlidingTabStrip.this, position, (int) (PagerSlidingTabStrip.getTabsContainer(PagerSlidingTabStrip.this).getChildAt(position).getWidth() * positionOffset));
			} catch (NullPointerException ignored) {
			}
			PagerSlidingTabStrip.this.invalidate();
			if (PagerSlidingTabStrip.this.pageChangeListener != null) {
				PagerSlidingTabStrip.this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
			PagerSlidingTabStrip.applyScrollOffset(PagerSlidingTabStrip.this, position, positionOffset);
		}
		
		@Override
		public void onPageSelected(int position) {
			// Only this static field and the external listener see the selection; currentPosition
			// changes in onPageScrolled instead.
			PagerSlidingTabStrip.selectedPosition = position;
			if (PagerSlidingTabStrip.this.pageChangeListener != null) {
				PagerSlidingTabStrip.this.pageChangeListener.onPageSelected(position);
			}
		}
	}
	
	/**
	 * Receives the page index when the tab that is already current is tapped.
	 */
	public static abstract interface OnTitleTextClickListener {
		public abstract void onTitleTextClick(int position);
	}
	
	static class SavedState
		extends View.BaseSavedState {
		/**
		 * Rebuilds a SavedState from a parcel when the view hierarchy restores its state.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public PagerSlidingTabStrip.SavedState createFromParcel(Parcel parcel) {
				return new PagerSlidingTabStrip.SavedState(parcel);
			}
			
			@Override
			public PagerSlidingTabStrip.SavedState[] newArray(int size) {
				return new PagerSlidingTabStrip.SavedState[size];
			}
		};
		int scrollPosition;
		
		/**
		 * Reads scrollPosition after the superclass fields, in the same order that writeToParcel
		 * writes them.
		 */
		private SavedState(Parcel parcel) {
			super(parcel);
			this.scrollPosition = parcel.readInt();
		}
		
		public SavedState(Parcelable superState) {
			super(superState);
		}
		
		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			super.writeToParcel(parcel, flags);
			parcel.writeInt(this.scrollPosition);
		}
	}
}
