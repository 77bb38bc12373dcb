/*
 * Maps Fragment lifecycle callbacks one to one onto abstract page hooks, so subclasses can build
 * views and react to start, resume and pause without overriding the framework methods. Each hook
 * runs after the matching super call. The hosting context must implement TabCommunication.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base class for tab Fragments
 */
public abstract class BaseTabFragment extends Fragment {
    protected TabCommunication tabHost;
    /**
     * Subclasses set this from broadcast receivers and clear it after refreshing their tabs in
     * onStartPage.
     */
    protected boolean needsRefresh = false;
    protected abstract View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle);
    protected abstract void initData(Bundle bundle);
    /**
     * The default false acts on nothing; subclasses return true when they handle the press
     * themselves.
     */
    public boolean interceptBackPress() {
        return false;
    }
    protected abstract void onPausePage();
    protected abstract void onResumePage();
    protected abstract void onStartPage();
    protected abstract void onViewReady(View view, Bundle paramBundle);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that lacks TabCommunication throws a RuntimeException; tabHost
        // stays set until onDetach clears it.
        if (context instanceof TabCommunication) {
            tabHost = (TabCommunication) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement ITabCommunication");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return createView(layoutInflater, viewGroup, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.tabHost = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        onPausePage();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumePage();
    }

    @Override
    public void onStart() {
        super.onStart();
        onStartPage();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(view, savedInstanceState);
    }

    public interface TabCommunication {
    }
}
