package com.midelor.allapps;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/** The drawer's search bar: it filters appsList and reports results to callbacks. */
public abstract class AllAppsSearchBarController {
    protected AlphabeticalAppsList appsList;
    protected Callbacks callbacks;

    /** Binds the bar to the list it searches and the view told of results. */
    public final void initialize(AlphabeticalAppsList appsList, Callbacks callbacks) {
        this.appsList = appsList;
        this.callbacks = callbacks;
        onInitialize();
    }

    /** Runs once the list and callbacks are known. */
    protected void onInitialize() {
    }

    /** The bar's view, made inside parent (not attached). */
    public abstract View getView(ViewGroup parent);

    public abstract void focusSearchField();

    public abstract void hideKeyboard();

    public abstract boolean isSearchFieldFocused();

    /** Closes the search and shows all apps again. */
    public abstract void reset();

    /** Takes the focus off the search field (the ruler was touched). */
    public void clearSearchFocus() {
        hideKeyboard();
    }

    public interface Callbacks {
        /** apps: the keys (ComponentKey) of the apps matching query. */
        void onSearchResult(String query, ArrayList apps);

        void clearSearchResult();
    }
}
