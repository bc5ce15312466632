/*
 * A minimal fragment whose lifecycle FragmentManager drives through show, hide and setResumed.
 * show attaches and creates it once, then rebuilds its view and calls onActivityCreated on every
 * show; hide pauses it, saves its view state and detaches the view for the next show to restore.
 * Saved-instance bundles are always null.
 */
package com.dalrira;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A part of a screen with its own view and lifecycle, shown in a container of a
 * {@link BaseActivity} by its {@link FragmentManager}.
 */
public class BaseFragment {

    /**
     * Set by show and never cleared by hide, so isAdded stays true once the fragment has been
     * shown.
     */
    private BaseActivity activity;
    private FragmentManager fragmentManager;
    private Bundle arguments;
    private View view;
    /**
     * View state saved by hide and restored by the next show; null until the first hide.
     */
    private SparseArray<Parcelable> viewState;
    /**
     * Ensures onAttach and onCreate run once per instance, however often the fragment is shown.
     */
    private boolean created;
    private boolean resumed;

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public View getView() {
        return view;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public boolean isAdded() {
        return activity != null;
    }

    public final String getString(int resId) {
        return activity.getString(resId);
    }

    public void onAttach(Context context) {
        // Needs an Activity; show always passes its BaseActivity, so subclasses may override
        // either overload.
        onAttach((Activity) context);
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** The answer comes back to this fragment's onRequestPermissionsResult. */
    public void requestPermissions(String[] permissions, int requestCode) {
        // Only the latest requester is remembered, so a second request from another fragment
        // before the answer takes that answer away from the first.
        fragmentManager.permissionRequester = this;
        activity.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Attaches (the first time), builds the view into the container, gives it back the state its
     * views had when last hidden, and resumes if asked.
     */
    void show(BaseActivity host, FragmentManager manager, ViewGroup container, boolean resume) {
        activity = host;
        fragmentManager = manager;
        if (!created) {
            created = true;
            onAttach((Context) host);
            onCreate(null);
        }
        view = onCreateView(host.getLayoutInflater(), container, null);
        if (view != null)
            container.addView(view);
        // Runs on every show, after the view is in the container, so subclasses set up their views
        // each time.
        onActivityCreated(null);
        // Restored after onActivityCreated, so the saved view state wins over what that setup
        // wrote, e.g. text typed before hiding.
        if (view != null && viewState != null)
            view.restoreHierarchyState(viewState);
        setResumed(resume);
    }

    /** Pauses, keeps its views' state and takes the view out; the fragment may be shown again. */
    void hide() {
        setResumed(false);
        if (view != null) {
            viewState = new SparseArray<Parcelable>();
            view.saveHierarchyState(viewState);
        }
        if (view != null && view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        view = null;
    }

    void setResumed(boolean resume) {
        // Only a real change calls back: setResumed(true) twice in a row gives one onResume.
        if (resume && !resumed) {
            resumed = true;
            onResume();
        } else if (!resume && resumed) {
            resumed = false;
            onPause();
        }
    }
}
