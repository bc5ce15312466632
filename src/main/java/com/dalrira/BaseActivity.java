/*
 * Gives each activity one FragmentManager and keeps it in step with the activity. Resume and pause
 * switch the shown fragments' resumed state, back presses pop its back stack first, and permission
 * answers go on to the fragment that asked.
 */
package com.dalrira;

import android.app.Activity;

/**
 * An activity that hosts {@link BaseFragment}s in its containers through its
 * {@link FragmentManager}, passing on its resume, pause, back press and permission answers.
 */
public class BaseActivity extends Activity {

    private final FragmentManager fragmentManager = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragmentManager.setResumed(true);
    }

    @Override
    protected void onPause() {
        // Fragments pause before the activity does, the reverse of onResume, where they resume
        // after it.
        fragmentManager.setResumed(false);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity only when no fragment transaction is left to undo.
        if (fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStack();
        else
            super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        fragmentManager.dispatchPermissionsResult(requestCode, permissions, grantResults);
    }
}
