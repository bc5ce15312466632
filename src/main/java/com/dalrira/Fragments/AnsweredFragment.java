package com.dalrira.Fragments;

/**
 * The Answered tab: the user's questions that have an answer, which the rows expand to show.
 */
public class AnsweredFragment extends UnansweredFragment {

    @Override
    String listName() {
        return "Answered";
    }
}
