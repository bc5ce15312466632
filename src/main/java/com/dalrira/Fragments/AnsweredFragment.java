/*
 * Reuses UnansweredFragment for the Answered list, changing only the list name it passes on and
 * the empty-list text, which is set again on every show.
 */
package com.dalrira.Fragments;

import android.os.Bundle;
import android.widget.TextView;

import com.dalrira.R;

/**
 * The Answered tab: the user's questions that have an answer, which the rows expand to show.
 */
public class AnsweredFragment extends UnansweredFragment {

    @Override
    String listName() {
        return "Answered";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) getView().findViewById(R.id.emptyElement)).setText(R.string.no_answered_questions);
    }
}
