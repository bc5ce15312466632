/*
 * Hosts a two-page pager for the user's questions, answered and unanswered, under two text tabs.
 * Tapping a tab moves the pager to page 0 or 1, and the pager's scroll callback repaints both tab
 * backgrounds so one tab always looks selected. Pages come from the sliding pager adapter, which
 * receives the tab titles and page count; both tabs start in the regular font.
 */
package com.dalrira.Fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrira.BaseFragment;
import com.dalrira.R;
import com.dalrira.adapter.SlidingViewpagerAdapter;
import com.dalrira.global.AppConstants;
import com.dalrira.global.FineApplication;

public class MyQuestion extends BaseFragment implements View.OnClickListener {
    private SlidingViewpagerAdapter pagerAdapter;
    private Context context;
    private ViewPager pager;
    TextView answeredTab;
    TextView unansweredTab;
    private Typeface regularFont;
    private Typeface boldFont;


    /**
     * Passed together to the pager adapter; the tab click handler relies on pages 0 and 1
     * existing, matching these two titles.
     */
    CharSequence[] tabTitles = {"Answered", "UnAnswered"};
    int pageCount = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_question, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        FineApplication.getInstance().trackScreenView("My Questions");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View fragment_view = getView();

        context = getActivity();
        // Uses the fragment manager this fragment belongs to, not its child manager, for the pager
        // adapter.
        pagerAdapter = new SlidingViewpagerAdapter(context, getFragmentManager(), tabTitles, pageCount);

        answeredTab = (TextView) fragment_view.findViewById(R.id.answered);
        unansweredTab = (TextView) fragment_view.findViewById(R.id.unanswered);

        answeredTab.setOnClickListener(this);
        unansweredTab.setOnClickListener(this);

        pager = (ViewPager) fragment_view.findViewById(R.id.question_pager);
        // The adapter is set before the scroll listener is added, so the tab colours come from the
        // layout until the first scroll callback.
        pager.setAdapter(pagerAdapter);

        regularFont = AppConstants.getTypeface(context, AppConstants.FONT_PRIMARY);
        boldFont = AppConstants.getTypeface(context, AppConstants.FONT_SECONDARY);

        answeredTab.setTypeface(regularFont);
        unansweredTab.setTypeface(regularFont);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Position is the leftmost visible page, so while dragging from page 0 toward page
                // 1 it stays 0 until the swipe settles, then becomes 1; only position 0 marks
                // Answered as selected, and every other position marks UnAnswered.
                if (position == 0) {
                    answeredTab.setBackgroundResource(R.drawable.square_button);
                    unansweredTab.setBackgroundResource(R.color.tab_unselect);
                } else {
                    unansweredTab.setBackgroundResource(R.drawable.square_button);
                    answeredTab.setBackgroundResource(R.color.tab_unselect);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Tab backgrounds are not changed here; the scroll that setCurrentItem starts triggers
        // onPageScrolled, which repaints them.
        switch (v.getId()) {
            case R.id.answered:
                pager.setCurrentItem(0);
                break;
            case R.id.unanswered:
                pager.setCurrentItem(1);
                break;
        }
    }
}
