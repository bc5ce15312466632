/*
 * Supplies the rows of a navigation drawer list from a list of NavDrawerItem, each row showing the
 * item's title and icon. getView inflates nav_drawer_row only for a new row, keeps its two child
 * views in a MyViewHolder stored as the row's tag, and on every bind sets the title font, the
 * title text and the icon for the requested position. The constructor's context is also cast to
 * HomeScreen while binding, so it has to be a HomeScreen instance.
 */
package com.dalrira.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.R;
import com.dalrira.activities.HomeScreen;
import com.dalrira.global.AppConstants;
import com.dalrira.model.NavDrawerItem;

import java.util.Collections;
import java.util.List;

public class NavigationDrawerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The constructor replaces this with the caller's list, held by reference rather than copied,
     * so getCount and getItem read whatever the caller's list holds at that moment.
     */
    List<NavDrawerItem> items = Collections.emptyList();
    private Context context;
    private Typeface menuFont, titleFont;

    public NavigationDrawerAdapter(Context context, List<NavDrawerItem> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        titleFont = AppConstants.getTypeface(context, AppConstants.FONT_PRIMARY);
        menuFont = AppConstants.getTypeface(context, AppConstants.FONT_SECONDARY);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id follows the slot and not the item once
        // items are inserted or removed.
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        Typeface tf = Typeface.createFromAsset(context.getAssets(), AppConstants.NAV_ITEM_FONT);

        // Only a new row is inflated and searched; a recycled row gets its holder back from the
        // tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nav_drawer_row, parent,
                    false);
            holder = new MyViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.iconView = (ImageView) convertView.findViewById(R.id.menu_icon);

            holder.titleView.setTypeface(tf);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

            // Runs for both new and recycled rows, so this is the font the title ends up with.
            holder.titleView.setTypeface(titleFont);


        NavDrawerItem selectedItem = null;
        selectedItem = (NavDrawerItem) getItem(position);
        holder.titleView.setText(selectedItem.getTitle());
        ((HomeScreen) context).getSelectedPosition();

        // getIcon is used as a drawable resource id.
        holder.iconView.setImageResource(selectedItem.getIcon());


        return convertView;
    }

    class MyViewHolder {
        TextView titleView;
        ImageView iconView;
    }
}
