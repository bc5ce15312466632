/*
 * Tracks which BaseFragment fills each container of the activity and swaps them through
 * transactions. A commit hides the container's current fragment, together with any fragments
 * nested in its view, then shows the new one, resumed if the activity is. With addToBackStack the
 * replaced fragment is recorded so popBackStack can show it again.
 */
package com.dalrira;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one {@link BaseFragment} per container of its activity and keeps the back stack of
 * replaced fragments.
 */
public class FragmentManager {

    public interface BackStackListener {
        void onBackStackChanged();
    }

    /** One back stack entry: the container and the fragment it showed before. */
    private static class Entry {
        final int containerId;
        /**
         * Null when the container was empty, so popping such an entry leaves the container empty.
         */
        final BaseFragment previous;

        Entry(int containerId, BaseFragment previous) {
            this.containerId = containerId;
            this.previous = previous;
        }
    }

    public class Transaction {
        private int containerId;
        private BaseFragment fragment;
        private boolean addToBackStack;

        public Transaction replace(int containerId, BaseFragment fragment) {
            this.containerId = containerId;
            this.fragment = fragment;
            return this;
        }

        /**
         * The name is ignored; entries are only ever popped last-first.
         */
        public Transaction addToBackStack(String name) {
            addToBackStack = true;
            return this;
        }

        public int commit() {
            BaseFragment previous = show(containerId, fragment);
            if (addToBackStack) {
                backStack.add(new Entry(containerId, previous));
                notifyListeners();
            }
            // Returns the back stack size after the commit, not an identifier: e.g. 1 after the
            // first commit with addToBackStack.
            return backStack.size();
        }
    }

    private final BaseActivity activity;
    private final Map<Integer, BaseFragment> shown = new LinkedHashMap<Integer, BaseFragment>();
    private final List<Entry> backStack = new ArrayList<Entry>();
    private final List<BackStackListener> listeners = new ArrayList<BackStackListener>();
    /**
     * Mirrors the activity, so a fragment shown while it is paused is not resumed until
     * setResumed(true).
     */
    private boolean resumed;
    BaseFragment permissionRequester;

    FragmentManager(BaseActivity activity) {
        this.activity = activity;
    }

    public Transaction beginTransaction() {
        return new Transaction();
    }

    public void popBackStack() {
        if (backStack.isEmpty())
            return;
        // The popped fragment is hidden and not recorded, so a pop cannot be redone; the earlier
        // fragment rebuilds its view from its saved state.
        Entry entry = backStack.remove(backStack.size() - 1);
        show(entry.containerId, entry.previous);
        notifyListeners();
    }

    public int getBackStackEntryCount() {
        return backStack.size();
    }

    public BaseFragment findFragmentById(int containerId) {
        return shown.get(containerId);
    }

    public void addOnBackStackChangedListener(BackStackListener listener) {
        listeners.add(listener);
    }

    /** Puts the fragment in the container and returns the one it replaced. */
    private BaseFragment show(int containerId, BaseFragment fragment) {
        // The old fragment leaves before the new view is added, so the container holds one
        // fragment view at a time.
        BaseFragment previous = shown.remove(containerId);
        if (previous != null)
            remove(previous);
        if (fragment != null) {
            shown.put(containerId, fragment);
            // Containers are looked up across the whole activity, so a container inside another
            // fragment's view works only while that view is shown.
            fragment.show(activity, this, (ViewGroup) activity.findViewById(containerId), resumed);
        }
        return previous;
    }

    /** Takes the fragment away, with the fragments shown in containers inside its view. */
    private void remove(BaseFragment fragment) {
        View root = fragment.getView();
        // Iterates a copy because nested removal changes shown; nested views are tested before
        // hide, while they are still attached.
        for (Integer id : new ArrayList<Integer>(shown.keySet())) {
            View page = shown.get(id).getView();
            if (root != null && page != null && isInside(page, root))
                remove(shown.remove(id));
        }
        fragment.hide();
    }

    private static boolean isInside(View view, View root) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent())
            if (v == root)
                return true;
        return false;
    }

    private void notifyListeners() {
        for (BackStackListener listener : new ArrayList<BackStackListener>(listeners))
            listener.onBackStackChanged();
    }

    void setResumed(boolean resume) {
        resumed = resume;
        for (BaseFragment fragment : new ArrayList<BaseFragment>(shown.values()))
            fragment.setResumed(resume);
    }

    void dispatchPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BaseFragment requester = permissionRequester;
        // Cleared before delivery, so an answer is delivered once and a new request made inside
        // the callback is not lost.
        permissionRequester = null;
        if (requester != null && requester.isAdded())
            requester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
