/*
 * Sets the fragment's response notice to VISIBLE when its fade-in ends; fragment must be assigned
 * before that callback.
 */
package com.dalrira.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ShowResponseAnimatorListener extends AnimatorListenerAdapter {
    HaveQuestionToAsk fragment;

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        fragment.responseView.setVisibility(View.VISIBLE);
    }
}
