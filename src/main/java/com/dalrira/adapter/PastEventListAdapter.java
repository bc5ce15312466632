/*
 * Binds EventListData entries into past_event_gridview_item cells with the event name, from and to
 * dates, venue and an image. A MyViewHolder, built from each newly inflated cell, looks up its
 * seven child views once and is stored as the cell's tag, so recycled cells skip the lookups.
 * Every bind tags four text views with the current position, applies fonts, fills in text, and
 * then either starts an ImageLoader2 request or shows a fixed image. getItem and getEvent return
 * the same element.
 */
package com.dalrira.adapter;

import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.BaseActivity;
import com.dalrira.CacheStrategy;
import com.dalrira.ImageLoader2;
import com.dalrira.R;
import com.dalrira.global.AppConstants;
import com.dalrira.model.EventListData;

import java.util.ArrayList;

public class PastEventListAdapter extends BaseAdapter {
    private BaseActivity context;
    private LayoutInflater inflater;
    private ArrayList<EventListData> events;
    private Typeface boldFont, regularFont, lightFont;
    private String label;

    /**
     * The list is taken as a raw ArrayList; its elements must be EventListData, or reading an
     * event as one throws ClassCastException.
     */
    public PastEventListAdapter(BaseActivity context, String label, ArrayList ev) {
        this.events = ev;
        this.context = context;
        this.label = label;
        inflater = LayoutInflater.from(this.context);
        regularFont = AppConstants.getTypeface(this.context, AppConstants.FONT_PRIMARY);
        boldFont = AppConstants.getTypeface(this.context, AppConstants.FONT_SECONDARY);
        lightFont = AppConstants.getTypeface(this.context, AppConstants.TERTIARY_FONT);

    }


    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return getEvent(position);
    }

    public EventListData getEvent(int pos) {
        return events.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.past_event_gridview_item, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        // The tags are overwritten on each bind, so a recycled cell never keeps the position of
        // the event it showed before.
        holder.titleView.setTag(Integer.valueOf(position));
        holder.dateTextView.setTag(Integer.valueOf(position));
        holder.toDateTextView.setTag(Integer.valueOf(position));
        holder.venueView.setTag(Integer.valueOf(position));

        holder.titleView.setTypeface(regularFont);
        // The two date title views get a font here but are given no text by this adapter.
        holder.dateTitleView.setTypeface(regularFont);
        holder.toDateTitleView.setTypeface(regularFont);
        holder.dateTextView.setTypeface(regularFont);
        holder.toDateTextView.setTypeface(regularFont);
        holder.venueView.setTypeface(boldFont);

        holder.titleView.setText(events.get(position).getEventName());
        // Both dates are parsed as HTML, so markup in the date strings is rendered rather than
        // shown as tags.
        holder.dateTextView.setText(Html.fromHtml(events.get(position).getFromDateText()));

        holder.toDateTextView.setText(Html.fromHtml(events.get(position).getToDateText()));

        holder.venueView.setText(events.get(position).getVenue());

        // A load is started only for a non-null URL; without one the cell shows
        // ic_no_image_square, as it does while loading and on failure.
        if (events.get(position).getImageUrl() != null) {
            ImageLoader2.with(context).load(events.get(position).getImageUrl())
                    .centerCrop().placeholder(R.drawable.ic_no_image_square).error(R.drawable.ic_no_image_square).thumbnail(0.5f).diskCacheStrategy(CacheStrategy.ALL)
                    .into(holder.iconView);
        } else {
            // Needed for recycled cells, which would otherwise keep the previous event's image.
            holder.iconView.setImageResource(R.drawable.ic_no_image_square);
        }
        return convertView;
    }

    private class MyViewHolder {

        ImageView iconView;
        TextView titleView;
        TextView dateTitleView;
        TextView dateTextView;
        TextView toDateTitleView;
        TextView toDateTextView;
        TextView venueView;

        /**
         * Ids are resolved once against the inflated cell; a view missing from the layout leaves
         * its field null, and binding that field then fails.
         */
        public MyViewHolder(View view) {

            iconView = (ImageView) view.findViewById(R.id.ivIcon);
            titleView = (TextView) view.findViewById(R.id.eventTitle);
            dateTitleView = (TextView) view.findViewById(R.id.datetitle);
            dateTextView = (TextView) view.findViewById(R.id.datetext);
            toDateTitleView = (TextView) view.findViewById(R.id.Todatetitle);
            toDateTextView = (TextView) view.findViewById(R.id.Todatetext);
            venueView = (TextView) view.findViewById(R.id.eventvanue);
        }

    }

}
