/*
 * Holds only the FragmentManager for its pages; subclasses define each page, its title and the
 * page count, and nothing here shows them.
 */
package com.dalrira;

/**
 * Pager adapter: the page fragments of a ViewPager, shown through the given FragmentManager.
 * getItem(int) makes the page at a position, getPageTitle(int) is its title and getCount() the
 * number of pages.
 */
public abstract class FragmentPagerAdapter {

    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public abstract BaseFragment getItem(int position);

    public abstract CharSequence getPageTitle(int position);

    public abstract int getCount();
}
