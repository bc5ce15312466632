/*
 * Supplies pager pages whose number comes from the constructor's count and whose tab titles come
 * from its titles array: an AnsweredFragment for the first page and an UnansweredFragment for each
 * other page.
 */
package com.dalrira.adapter;

import android.content.Context;
import android.graphics.Typeface;

import com.dalrira.BaseFragment;
import com.dalrira.Fragments.AnsweredFragment;
import com.dalrira.Fragments.UnansweredFragment;
import com.dalrira.FragmentManager;
import com.dalrira.FragmentPagerAdapter;
import com.dalrira.global.AppConstants;

public class SlidingViewpagerAdapter extends FragmentPagerAdapter {

    CharSequence titles[]; // This will Store the Titles of the Tabs which are Going to be passed when SlidingViewpagerAdapter adapter is created
    int count;
    Context context;
    private Typeface titleFont, bodyFont;

    public SlidingViewpagerAdapter(Context context, FragmentManager fm, CharSequence mTitles[], int mCount) {

        super(fm);
        this.titles = mTitles;
        this.count = mCount;
        this.context = context;

        titleFont = AppConstants.getTypeface(context, AppConstants.FONT_PRIMARY);
        bodyFont = AppConstants.getTypeface(context, AppConstants.FONT_SECONDARY);

    }

    @Override
    public BaseFragment getItem(int position) {

        // Position 0 gives an AnsweredFragment; any other position, for example 1 or 2, gives an
        // UnansweredFragment, and each call builds a new instance.
        if (position == 0) {
            return new AnsweredFragment();
        } else {
            return new UnansweredFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have at least count entries, or asking for the title of a later page throws
        // ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    @Override
    public int getCount() {
        return count;
    }

}
