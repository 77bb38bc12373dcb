/*
 * Drives the all-apps drawer's header bar. It inflates the bar, themes it from the drawer
 * background setting, and animates between a title row (title plus sort toggle) and a search row
 * (back button plus edit field). Typed text goes through afterTextChanged into a
 * DefaultAppSearchAlgorithm, which reports to the inherited callbacks. getView must run before the
 * other methods because it assigns the view fields, and onInitialize must run before any text
 * change or closeSearch because it builds mSearchAlgorithm. isSearchActive and isDarkTheme are the
 * state shared by the click, close and theme paths.
 */
package com.midelor.allapps;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.midelor.AppsCustomizePagedView;
import com.midelor.BubbleTextView;
import com.midelor.ExtendedEditText;
import com.midelor.R;
import com.midelor.SimpleDropDownAdapter;
import com.midelor.SimpleSpinner;
import com.midelor.Slog;
import com.midelor.Utilities;
import com.midelor.settings.SettingsProvider;

import java.util.ArrayList;
import java.util.List;

final class DefaultAppSearchController extends AllAppsSearchBarController
        implements TextWatcher, TextView.OnEditorActionListener, View.OnClickListener,
        SimpleSpinner.OnDropDownListener {
    private DefaultAppSearchAlgorithm mSearchAlgorithm;
    private View parent;
    private AllAppsContainerView mAppsView;
    /**
     * Parent of backButton and the edit field; showSearchField makes it visible.
     */
    View mSearchContainer;
    private View mSearchEntry;
    private ImageView mSortToggle;
    private View mSortButton;
    private TextView searchLabel;
    private View dividerView;
    /**
     * Default onEnd for closeSearch from the back button and the back key, moving focus to the app
     * list once the bar has closed.
     */
    Runnable focusRecyclerTask;
    AllAppsRecyclerView mAppsRecyclerView;
    /**
     * Set only by applyTheme; until it runs, closeSearch hints and sort toggle clicks use the
     * light variant (false).
     */
    boolean isDarkTheme = false;
    ExtendedEditText mSearchBarEditText;
    final InputMethodManager inputMethodManager;
    private ImageView actionButton;
    private final Context mContext;
    private View backgroundView;
    private ImageView backButton;
    private View titleView;
    /**
     * True while the search-entry row is up; set by showSearchEntry, cleared by hideSearchEntry
     * and closeSearch, and read by onClick to skip refocusing the field.
     */
    private boolean isSearchActive;

    public DefaultAppSearchController(Context context, ViewGroup viewGroup, AllAppsRecyclerView allAppsRecyclerView) {
        // The lambda reads mAppsRecyclerView when it runs, so it sees the value assigned at the
        // end of the constructor.
        focusRecyclerTask = () -> mAppsRecyclerView.requestFocus();
        mContext = context;
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.mAppsView = (AllAppsContainerView) viewGroup;
        this.mAppsRecyclerView = allAppsRecyclerView;
    }

    private void showSearchField() {
        // Every slide in this class moves views by the same 18 dp, converted to pixels for the
        // current display.
        int offset = Utilities.pxFromDp(18.0f, this.mContext.getResources().getDisplayMetrics());

        Slog.d("测试", "showSearchField");
        this.mSearchContainer.setVisibility(View.VISIBLE);
        this.backButton.setAlpha(0.0f);
        this.backButton.setTranslationX(offset);
        this.backButton.setVisibility(View.VISIBLE);
        // The back button slides in from the right over 175 ms. Focus and the keyboard are
        // requested only in the end action, so the keyboard opens after the slide. Flag 1 is
        // SHOW_IMPLICIT.
        this.backButton.animate().alpha(1.0f).translationX(0.0f).setDuration(175L).withLayer().withEndAction(new Runnable() {
            @Override
            public void run() {
                mSearchBarEditText.requestFocus();
                inputMethodManager.showSoftInput(mSearchBarEditText, 1);
            }
        });
        // Title and sort toggle slide left and fade over 100 ms. The toggle's end action then sets
        // both to GONE, which closeSearch reverses through showSearchButtons.
        titleView.animate().alpha(0.0f).translationX((float) (-offset)).setDuration(100L).withLayer();
        DefaultAppSearchController defaultAppSearchController = this;
        mSortToggle.animate().alpha(0.0f).translationX((float) (-offset)).setDuration(100L).withEndAction(() ->
                defaultAppSearchController.hideSearchButtons())
                .withLayer();

        // Unless the hint is kept, it is cleared while searching and rebuilt by closeSearch
        // through createHintText.
        if (!Utilities.KEEP_SEARCH_HINT) {
            mSearchBarEditText.setHint("");
        }
    }

    /**
     * Color mode shows its own icon unfiltered. Every other mode shows the second icon, tinted
     * with the palette text color only when the background is light.
     */
    private void setSortIcon(int sortMode, boolean dark) {
        if (sortMode == AppsCustomizePagedView.SortMode.Color.getValue()) {
            this.mSortToggle.clearColorFilter();
            this.mSortToggle.setImageResource(R.drawable.y);
        } else {
            if (dark) {
                this.mSortToggle.clearColorFilter();
            } else {
                this.mSortToggle.setColorFilter(BubbleTextView.sPaletteTextColor, PorterDuff.Mode.SRC_IN);
            }
            this.mSortToggle.setImageResource(R.drawable.z);
        }
    }

    private Drawable getMenuIconDrawable(boolean dark) {
        Drawable drawable = dark ? this.mContext.getResources().getDrawable(R.drawable.B) :
                this.mContext.getResources().getDrawable(R.drawable.C);
        if (!dark) {
            // Only the light-background icon is tinted, using SRC_IN so the icon's alpha is kept.
            drawable.setColorFilter(BubbleTextView.sPaletteTextColor, PorterDuff.Mode.SRC_IN);
        }

        return drawable;
    }

    private SpannableString createHintText(boolean dark) {
        String packageName = mContext.getPackageName();
        // For one hard-coded package name the hint is empty, so no icon span is added either.
        if ("com.soltalor.launcher".equals(packageName)) {
            return new SpannableString("");
        }
        // The two leading spaces leave room for an icon; the span set below covers the first of
        // them.
        SpannableString spannableString = new SpannableString(
                "  " + mContext.getResources().getString(R.string.d));
        int[] emptyState = new int[0];
        // ColorStateList uses the first row whose states all match, paired with the colors below.
        // Pressed or focused rows map to 0 (transparent); the enabled row and the empty default
        // row map to white (-1) or the palette text color. So a focused, enabled field hides its
        // hint, and an unfocused, enabled one shows it.
        int[][] states = new int[][]{{android.R.attr.state_pressed, android.R.attr.state_enabled},
                {android.R.attr.state_enabled, android.R.attr.state_focused}, {android.R.attr.state_enabled},
                {android.R.attr.state_focused}, {android.R.attr.state_window_focused}, emptyState};
        // Guards calls made before the field is bound; the hint text is still built.
        if (mSearchBarEditText != null) {
            ColorStateList colorStateList = dark ? new ColorStateList(states, new int[]{0, 0, -1, 0, 0, -1}) : new ColorStateList(states, new int[]{0, 0, BubbleTextView.sPaletteTextColor, 0, 0, BubbleTextView.sPaletteTextColor});

            mSearchBarEditText.setHintTextColor(colorStateList);
        }

        if (Utilities.KEEP_SEARCH_HINT) {
            // Flag 18 is SPAN_INCLUSIVE_INCLUSIVE, and the span covers index 0. When the hint is
            // kept, one icon is used for both themes; otherwise the icon depends on dark.
            spannableString.setSpan(new TintedDrawableSpan(mContext, R.drawable.I), 0, 1, 18);
        } else {
            spannableString.setSpan(new TintedDrawableSpan(mContext, dark ? R.drawable.I : R.drawable.H), 0, 1, 18);
        }
        return spannableString;
    }

    @Override
    public void focusSearchField() {
        // Moving focus to the field also fires the focus listener set in getView, which clears the
        // hint and runs the same show animation.
        this.mSearchBarEditText.requestFocus();
        showSearchField();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String query = editable.toString();
        // The query is not trimmed, so a lone space still takes the search branch. Example: typing
        // "ma" and then deleting both letters runs search("m"), search("ma"), search("m"), and
        // finally the empty branch. The empty branch restores the customize layout and drops the
        // results. closeSearch's setText("") also lands there.
        if (query.isEmpty()) {
            this.mAppsView.showCustomizeLayout();
            mSearchAlgorithm.cancelPending(true);
            this.callbacks.clearSearchResult();
        } else {
            this.mAppsView.showAppsView();
            mSearchAlgorithm.cancelPending(false);
            mSearchAlgorithm.search(query, this.callbacks);
        }
    }

    @Override
    public View getView(ViewGroup viewGroup) {
        // attachToRoot is false, so the returned view is not yet inside viewGroup.
        this.parent = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.all_apps_search_bar, viewGroup, false);
        this.parent.setOnClickListener(this);
        this.backgroundView = this.parent.findViewById(R.id.K);

        SettingsProvider.getBoolean(this.mContext, "ui_drawer_dark", true);
        int background = SettingsProvider.getInt(mContext, "ui_drawer_background", mContext.getResources().getColor(R.color.f));
        // Light icons unless the drawer background is opaque and bright
        boolean dark = !(Color.alpha(background) > 200 && (background & 0xFFFFFF) > 0xDDDDDD);
        this.mSearchEntry = this.parent.findViewById(R.id.H);
        this.mSearchEntry.setOnClickListener(this);

        // The action button is optional in the layout. Its click is forwarded to the launcher
        // callbacks, and any exception they throw is swallowed here.
        this.actionButton = this.parent.findViewById(R.id.F0);
        if (this.actionButton != null) {
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mAppsView != null) {
                        try {
                            mAppsView.launcherCallbacks.onSearchBarActionClick();
                        } catch (Exception exception) {
                        }
                    }
                }
            });
        }
        this.dividerView = this.parent.findViewById(R.id.J);
        this.titleView = this.parent.findViewById(R.id.D0);
        this.searchLabel = this.parent.findViewById(R.id.E0);
        this.mSearchContainer = this.parent.findViewById(R.id.B0);
        // backButton and the edit field are looked up inside mSearchContainer, not the whole bar.
        this.backButton = this.mSearchContainer.findViewById(R.id.I);
        this.backButton.setOnClickListener(this);
        this.mSearchBarEditText = this.mSearchContainer.findViewById(R.id.A0);
        SpannableString spannableString = this.createHintText(dark);
        this.mSearchBarEditText.setHint(spannableString);
        this.mContext.getResources().getDrawable(dark ? R.drawable.d : R.drawable.c);

        this.mSearchBarEditText.addTextChangedListener(this);
        // Gaining focus clears the hint and runs the show animation. Losing focus does nothing
        // here; closeSearch restores the hint.
        this.mSearchBarEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mSearchBarEditText.setHint("");
                    showSearchField();
                }
            }
        });
        this.mSearchBarEditText.setOnEditorActionListener(this);
        this.mSearchBarEditText.setOnBackKeyListener(new ExtendedEditText.OnBackKeyListener() {
            @Override
            public boolean onBackKey() {
                // The key is passed on (false) only when the trimmed text is non-empty and
                // appsList.isFilterEmpty() is false. Otherwise the search closes with focus sent
                // to the app list, and the key is consumed. Example: text "  " trims to empty, so
                // back closes the search.
                if (!Utilities.trim(DefaultAppSearchController.this.mSearchBarEditText.getEditableText().toString()).isEmpty()) {
                    DefaultAppSearchController defaultAppSearchController = DefaultAppSearchController.this;
                    if (!defaultAppSearchController.appsList.isFilterEmpty()) {
                        return false;
                    }
                }
                DefaultAppSearchController.this.closeSearch(true, DefaultAppSearchController.this.focusRecyclerTask);
                return true;
            }
        });

        this.mSortButton = this.parent.findViewById(R.id.j);
        this.mSortToggle = this.parent.findViewById(R.id.B);
        this.mSortToggle.setVisibility(View.VISIBLE);
        this.mSortButton.setVisibility(View.VISIBLE);
        this.setSortIcon(SettingsProvider.getSortMode(this.mContext), dark);
        this.mSortToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click flips between Color and Title; any stored mode other than Color
                // becomes Color. The mode is saved first, then the icon is redrawn using
                // isDarkTheme rather than getView's local dark flag.
                int sortMode = SettingsProvider.getSortMode(DefaultAppSearchController.this.mContext);
                if (sortMode == AppsCustomizePagedView.SortMode.Color.getValue()) {
                    sortMode = AppsCustomizePagedView.SortMode.Title.getValue();
                } else {
                    sortMode = AppsCustomizePagedView.SortMode.Color.getValue();
                }
                SettingsProvider.setSortMode(DefaultAppSearchController.this.mContext, sortMode);
                DefaultAppSearchController.this.setSortIcon(sortMode, isDarkTheme);
            }
        });
        ((ImageView) this.mSortButton).setImageDrawable(this.getMenuIconDrawable(dark));
        this.setupSortSpinner();
        this.backgroundView.setAlpha(0.7f);
        // 0x4CFFFFFF is white at alpha 0x4C (76 of 255). On light backgrounds the mask keeps the
        // palette color's RGB, so an opaque 0xFF333333 becomes 0x4C333333. The view's 0.7 alpha
        // applies on top of either color.
        this.backgroundView.setBackgroundColor(dark ? 0x4CFFFFFF : BubbleTextView.sPaletteTextColor & 0x4CFFFFFF);
        return this.parent;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void hideKeyboard() {
        if (this.inputMethodManager != null) {
            WindowInsetsCompat mSearchEditTextWindowInsets = ViewCompat.getRootWindowInsets(this.mSearchBarEditText);
            // If root insets are unavailable, for example when the view is not attached, the
            // keyboard is assumed visible and a hide is requested anyway.
            boolean mSearchEditTextWindowInsetsVisible = (mSearchEditTextWindowInsets != null) ? mSearchEditTextWindowInsets.isVisible(WindowInsetsCompat.Type.ime()) : true;
            if (mSearchEditTextWindowInsetsVisible) {
                this.inputMethodManager.hideSoftInputFromWindow(this.mSearchBarEditText.getWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean isSearchFieldFocused() {
        return this.mSearchBarEditText.isFocused();
    }

    @Override
    protected void onInitialize() {
        // The algorithm receives the full app list once, here. appsList comes from the base class
        // and must already be set when onInitialize runs.
        this.mSearchAlgorithm = new DefaultAppSearchAlgorithm(this.appsList.getAllApps());
    }

    @Override
    public void onDropDownItemSelected(SimpleSpinner simpleSpinner, SimpleDropDownAdapter.DropDownItem dropDownItem) {
        // setupSortSpinner offers 1001, 1003, 1004 and 1005. Item 1002 shows the search-entry row
        // and then toggles entry mode on the paged view.
        switch (dropDownItem.itemId) {
            case 1001: {
                this.mAppsView.launcherCallbacks.onSortMenuDesktopSettingsClick();
                break;
            }
            case 1002: {
                this.showSearchEntry(true);
                this.mAppsView.pagedView.toggleEntryMode();
                break;
            }
            case 1003: {
                this.mAppsView.launcherCallbacks.onSortMenuDrawerSettingsClick();
                break;
            }
            case 1004: {
                this.mAppsView.showDrawerStylePicker();
                break;
            }
            case 1005: {
                this.mAppsView.showBackgroundColorPicker();
            }
        }
    }

    @Override
    public void reset() {
        // Resets both the search row and the entry row at once, without animation and with no
        // focus task.
        this.closeSearch(false, null);
        this.hideSearchEntry(false);
    }

    @Override
    public void onClick(View view) {
        if (view == this.parent) {
            // A tap on the bar background focuses the field, which opens the search through the
            // focus listener, but only while the entry row is not active.
            if (!this.isSearchActive && this.mSearchBarEditText != null) {
                this.mSearchBarEditText.requestFocus();
            }
        } else if (view == this.backButton) {
            this.closeSearch(true, this.focusRecyclerTask);
        } else if (view == this.mSearchEntry) {
            this.hideSearchEntry(true);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // 3 is EditorInfo.IME_ACTION_SEARCH. The first app is launched only when at most one app
        // matches, by clicking the view of the first adapter item with viewType 1.
        if (actionId != 3) {
            return false;
        }
        if (this.appsList.getAppCount() > 1) {
            return false;
        }
        List list = this.appsList.getAdapterItems();
        for (int i = 0; i < list.size(); ++i) {
            if (((AlphabeticalAppsList.AdapterItem)list.get(i)).viewType != 1) continue;
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder =
                    this.mAppsRecyclerView.findViewHolderForAdapterPosition(i);
            // A null holder means that position has no bound view, for example because it is
            // scrolled off screen; the loop then tries the next app item.
            if (holder == null) continue;
            holder.itemView.performClick();
            // The keyboard is hidden only after a launch, and returning true marks the action
            // handled.
            this.inputMethodManager.hideSoftInputFromWindow(this.mAppsView.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    void closeSearch(boolean animate, final Runnable onEnd) {
        mSearchAlgorithm.cancelPending(true);
        // hasText is captured before any animation, so the field is cleared only if it held text
        // at call time. Clearing it fires afterTextChanged with an empty query, which brings back
        // the customize layout.
        boolean hasText = mSearchBarEditText.getText().toString().length() > 0;
        int offset = Utilities.pxFromDp(18.0f, mContext.getResources().getDisplayMetrics());

        if (animate) {
            // The back button fades over 175 ms. Its start action makes title and sort toggle
            // visible again, since showSearchField left them GONE, and they slide in from -offset
            // over 100 ms. Clearing text and results and running onEnd all wait for the fade to
            // end.
            backButton.animate().alpha(0.0f).translationX(0).setDuration(175L).withLayer()
                    .withStartAction(() -> {
                        showSearchButtons();
                    })
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            backButton.setVisibility(View.GONE);
                            if (hasText) {
                                mSearchBarEditText.setText("");
                            }
                            callbacks.clearSearchResult();
                            if (onEnd != null) {
                                onEnd.run();
                            }
                        }
                    });

            titleView.setTranslationX(-offset);
            titleView.animate().alpha(1f).translationX(0).setDuration(100L).withLayer();
            mSortToggle.setTranslationX(-offset);
            mSortToggle.animate().alpha(1f).translationX(0).setDuration(100L).withLayer();
        } else {
            // Without animation the same end state is applied at once, including full alpha and
            // zero translation for title and toggle, and onEnd runs synchronously.
            backButton.setVisibility(View.GONE);
            if (hasText) {
                mSearchBarEditText.setText("");
            }
            callbacks.clearSearchResult();

            titleView.setAlpha(1f);
            titleView.setTranslationX(0);
            titleView.setVisibility(View.VISIBLE);
            mSortToggle.setVisibility(View.VISIBLE);
            mSortToggle.setAlpha(1f);
            mSortToggle.setTranslationX(0);
            if (onEnd != null) {
                onEnd.run();
            }
        }

        // These run right away in both branches, so with animation the flag and keyboard change
        // before the fade finishes. The hint is rebuilt with isDarkTheme, restoring what
        // showSearchField or the focus listener cleared.
        isSearchActive = false;
        inputMethodManager.hideSoftInputFromWindow(mAppsView.getWindowToken(), 0);
        if (!Utilities.KEEP_SEARCH_HINT) {
            // Reset the search bar hint text
            mSearchBarEditText.setHint(createHintText(isDarkTheme));
        }

        if (mSearchBarEditText != null) {
            mSearchBarEditText.setHint(createHintText(isDarkTheme));
        }
    }

    /**
     * Mirrors showSearchField for the entry row: title and toggle slide out left over 100 ms,
     * while the entry slides in from the right over 175 ms and the paged view is told the entry is
     * shown. The non-animated branch leaves the entry INVISIBLE and the title row in place, and
     * still sets isSearchActive.
     */
    private void showSearchEntry(boolean animate) {
        int offset = Utilities.pxFromDp(18.0f, this.mContext.getResources().getDisplayMetrics());
        if (animate) {
            ViewPropertyAnimator viewPropertyAnimator = this.titleView.animate().alpha(0.0f);
            float f = -offset;
            viewPropertyAnimator.translationX(f).setDuration(100L).withLayer();
            this.mSortToggle.animate().alpha(0.0f).translationX(f).setDuration(100L).withLayer();
            this.mSearchEntry.setVisibility(View.VISIBLE);
            this.mSearchEntry.setAlpha(0.0f);
            this.mSearchEntry.setTranslationX(offset);
            this.mSearchEntry.animate().alpha(1.0f).translationX(0.0f).setDuration(175L).withLayer();
            this.mAppsView.pagedView.onSearchEntryShown(true);
        } else {
            this.mSearchEntry.setVisibility(View.INVISIBLE);
            this.titleView.setAlpha(1.0f);
            this.titleView.setTranslationX(0.0f);
            this.mSortToggle.setAlpha(1.0f);
            this.mSortToggle.setTranslationX(0.0f);
        }
        this.isSearchActive = true;
    }

    /**
     * Reverses showSearchEntry; the animated branch clears the search result only after the entry
     * fades. Either way isSearchActive ends false, and entry mode on the paged view is switched
     * off if it is still on, keeping it in step with the entry row.
     */
    private void hideSearchEntry(boolean animate) {
        int offset = Utilities.pxFromDp(18.0f, this.mContext.getResources().getDisplayMetrics());
        if (animate) {
            ViewPropertyAnimator viewPropertyAnimator = this.mSearchEntry.animate().alpha(0.0f);
            viewPropertyAnimator.translationX(0.0f).setDuration(175L).withLayer().withEndAction(new Runnable() {
                @Override
                public void run() {
                    mSearchEntry.setVisibility(View.INVISIBLE);
                    callbacks.clearSearchResult();
                }
            });
            this.titleView.setTranslationX(-offset);
            this.titleView.animate().alpha(1.0f).translationX(0.0f).setDuration(100L).withLayer();
            this.mSortToggle.setTranslationX(-offset);
            this.mSortToggle.animate().alpha(1.0f).translationX(0.0f).setDuration(100L).withLayer();
            this.mAppsView.pagedView.onSearchEntryHidden(true);
        } else {
            this.mSearchEntry.setVisibility(View.INVISIBLE);
            this.titleView.setAlpha(1.0f);
            this.titleView.setTranslationX(0.0f);
            this.mSortToggle.setAlpha(1.0f);
            this.mSortToggle.setTranslationX(0.0f);
            this.mAppsView.pagedView.onSearchEntryHidden(false);
        }
        this.isSearchActive = false;
        if (this.mAppsView.pagedView.isEntryModeActive()) {
            this.mAppsView.pagedView.toggleEntryMode();
        }
    }

    /**
     * Re-reads the drawer background with the same brightness rule as getView, restyles each
     * themed view, and stores the result in isDarkTheme for later sort clicks and closeSearch. It
     * dereferences mSortButton, mSearchBarEditText and backgroundView, so getView must have run
     * first.
     */
    public void applyTheme() {
        int background = SettingsProvider.getInt(this.mContext, "ui_drawer_background",
                this.mContext.getResources().getColor(R.color.f));
        // Light icons unless the drawer background is opaque and bright
        boolean dark = !(Color.alpha(background) > 200 && (background & 0xFFFFFF) > 0xDDDDDD);
        this.isDarkTheme = dark;
        Drawable drawable = this.mContext.getResources().getDrawable(dark ? R.drawable.d : R.drawable.c);
        this.getMenuIconDrawable(dark);
        TextView textView = this.mSearchBarEditText;
        if (textView != null) {
            // -1 is opaque white, 0xFFFFFFFF.
            textView.setTextColor(dark ? -1 : this.mContext.getResources().getColor(R.color.p));
        }
        // With no card, the card drawable is replaced by a transparent ColorDrawable whose bounds
        // are the card's padding rect.
        if (SettingsProvider.getBoolean(this.mContext, "ui_drawer_no_card", R.bool.h)) {
            Rect rect = new Rect();
            drawable.getPadding(rect);
            drawable = new ColorDrawable(0);
            drawable.setBounds(rect);
        }
        // Alpha runs from 0 to 255; the default 255 is fully opaque.
        drawable.setAlpha(SettingsProvider.getInt(this.mContext, "ui_drawer_card_transparency", 255));
        this.setupSortSpinner();
        this.mSortButton.setVisibility(View.VISIBLE);
        this.mSortToggle.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView)this.mSortButton;
        Resources resources = this.mContext.getResources();
        // Unlike getMenuIconDrawable, this tints the menu icon in both themes: white when dark,
        // the palette text color when light.
        imageView.setImageDrawable(resources.getDrawable(dark ? R.drawable.B : R.drawable.C));
        imageView.setColorFilter(dark ? this.mContext.getResources().getColor(android.R.color.white) : BubbleTextView.sPaletteTextColor, PorterDuff.Mode.SRC_IN);
        this.setSortIcon(SettingsProvider.getSortMode(this.mContext), dark);
        ImageView imageView2 = this.backButton;
        if (imageView2 != null) {
            imageView2.setImageDrawable(this.mContext.getResources().getDrawable(dark ? R.drawable.x : R.drawable.w));
            this.backButton.setColorFilter(dark ? this.mContext.getResources().getColor(android.R.color.white) : BubbleTextView.sPaletteTextColor, PorterDuff.Mode.SRC_IN);
        }
        this.backgroundView.setBackgroundColor(dark ? 0x4CFFFFFF : BubbleTextView.sPaletteTextColor & 0x4CFFFFFF);
        this.mSearchBarEditText.setHint(this.createHintText(dark));

        ImageView imageView3 = this.actionButton;
        if (imageView3 != null) {
            imageView3.setColorFilter(dark ? this.mContext.getResources().getColor(android.R.color.white) : BubbleTextView.sPaletteTextColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView2 = this.searchLabel;
        if (textView2 != null) {
            if (dark) {
                textView2.setTextColor(-1);
            } else {
                textView2.setTextColor(BubbleTextView.sPaletteTextColor);
            }
        }

        View view = this.dividerView;
        if (view != null) {
            if (dark) {
                view.setBackgroundColor(-1);
            } else {
                view.setBackgroundColor(BubbleTextView.sPaletteTextColor);
            }
        }
    }

    /**
     * Called from both getView and applyTheme; the click listener is replaced on each call. Items
     * appear in list order (1001, 1004, 1005, 1003), and onDropDownItemSelected handles each of
     * them.
     */
    private void setupSortSpinner() {
        Resources resources = this.mContext.getResources();
        SimpleSpinner simpleSpinner = (SimpleSpinner)this.mSortButton;
        simpleSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Other floating menus are closed before this popup toggles.
                DefaultAppSearchController.this.mAppsView.closeFloatingMenus();
                simpleSpinner.togglePopup(view);
            }
        });
        ArrayList<SimpleDropDownAdapter.DropDownItem> arrayList = new ArrayList<SimpleDropDownAdapter.DropDownItem>();
        arrayList.add(new SimpleDropDownAdapter.DropDownItem(1001, resources.getString(R.string.h), R.drawable.l, false));
        arrayList.add(new SimpleDropDownAdapter.DropDownItem(1004, resources.getString(R.string.q), R.drawable.m, false));
        arrayList.add(new SimpleDropDownAdapter.DropDownItem(1005, resources.getString(R.string.f), R.drawable.j, false));
        arrayList.add(new SimpleDropDownAdapter.DropDownItem(1003, resources.getString(R.string.i), R.drawable.o, false));
        simpleSpinner.setSpinnerAdapter(new SimpleDropDownAdapter(this.mContext, arrayList));
        simpleSpinner.setOnDropDownListener(this);
    }

    private void showSearchButtons() {
        this.titleView.setVisibility(View.VISIBLE);
        this.mSortToggle.setVisibility(View.VISIBLE);
    }

    /**
     * GONE removes both views from layout, not just from sight.
     */
    private void hideSearchButtons() {
        this.titleView.setVisibility(View.GONE);
        this.mSortToggle.setVisibility(View.GONE);
    }

    /**
     * Cleared means the trimmed text is empty and appsList has no filter; text made only of spaces
     * counts as empty.
     */
    public boolean isSearchCleared() {
        return Utilities.trim(mSearchBarEditText.getEditableText().toString()).isEmpty() && !appsList.hasFilter();
    }
}
