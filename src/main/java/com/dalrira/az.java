package com.dalrira;

/**
 * Pager adapter: the page fragments of a ViewPager, shown through the given FragmentManager.
 * a(int) makes the page at a position, b(int) is its title and b() the number of pages.
 */
public abstract class az {

    private final FragmentManager fragmentManager;

    public az(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public abstract BaseFragment a(int position);

    public abstract CharSequence b(int position);

    public abstract int b();
}
