/*
 * Holds one drawer row's title, selection flag and icon id, with no logic. icon starts at 0, which
 * is never a valid resource id, so it must be set before the row is shown.
 */
package com.dalrira.model;

/**
 * One navigation drawer row. icon is the row's drawable resource id.
 */
public class NavDrawerItem {

    private String title;
    private boolean selected;
    private int icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
