/*
 * Fills a BaseAdapter-backed list or grid with one future event per row, showing its name,
 * HTML-formatted from and to dates, description and venue in three typefaces. getView inflates
 * future_event_gridview_item only when no recycled row is given and keeps a MyViewHolder in the
 * row's tag, so later calls reuse the cached views. getItem delegates to getEvent, which reads the
 * shared events list directly.
 */
package com.dalrira.adapter;

import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrira.R;
import com.dalrira.BaseActivity;
import com.dalrira.global.AppConstants;
import com.dalrira.model.EventListData;

import java.util.ArrayList;

public class FutureEventListAdapter extends BaseAdapter {

    BaseActivity activity;
    LayoutInflater inflater;
    ArrayList<EventListData> events;
    String eventType;
    private Typeface titleTypeface;
    private Typeface bodyTypeface;
    private Typeface dateTypeface;

    @Override
    public Object getItem(int position) {
        return getEvent(position);
    }

    /**
     * The raw ArrayList is assigned to the typed field without a check, so every element must be
     * an EventListData or getEvent fails when it reads it.
     */
    public FutureEventListAdapter(BaseActivity activity, String eventType, ArrayList events) {
        super();
        this.events = events;
        this.activity = activity;
        this.eventType = eventType;
        this.inflater = LayoutInflater.from(activity);
        this.titleTypeface = AppConstants.getTypeface(activity, AppConstants.FONT_PRIMARY);
        this.bodyTypeface = AppConstants.getTypeface(activity, AppConstants.FONT_SECONDARY);
        this.dateTypeface = AppConstants.getTypeface(activity, AppConstants.FONT_DATE);
    }

    @Override
    public int getCount() {
        return events.size();
    }

    public EventListData getEvent(int i) {
        return events.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        MyViewHolder myViewHolder;
        // A null rowView means a new row: inflate it without attaching, then store the holder in
        // the row's tag.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.future_event_gridview_item, parent, false);
            myViewHolder = new MyViewHolder(rowView);
            rowView.setTag(myViewHolder);
            // These position tags are set only when a row is first inflated, so a recycled row
            // keeps the position it was created for.
            myViewHolder.titleView.setTag(position);
            myViewHolder.dateView.setTag(position);
            myViewHolder.subtitleView.setTag(position);
            myViewHolder.venueView.setTag(position);
        } else {
            myViewHolder = (MyViewHolder) rowView.getTag();
        }
        myViewHolder.titleView.setTypeface(titleTypeface);
        myViewHolder.subtitleView.setTypeface(bodyTypeface);
        myViewHolder.dateTitleView.setTypeface(titleTypeface);
        myViewHolder.dateView.setTypeface(dateTypeface);
        myViewHolder.toDateView.setTypeface(dateTypeface);
        myViewHolder.toDateTitleView.setTypeface(titleTypeface);
        myViewHolder.venueTitleView.setTypeface(titleTypeface);
        myViewHolder.venueView.setTypeface(bodyTypeface);
        myViewHolder.titleView.setText((events.get(position)).getEventName());
        // The date strings are parsed as HTML, so markup in them is rendered as formatting and not
        // as literal text.
        myViewHolder.dateView.setText(Html.fromHtml((events.get(position)).getFromDateText()));
        myViewHolder.toDateView.setText(Html.fromHtml((events.get(position)).getToDateText()));
        myViewHolder.subtitleView.setText((events.get(position)).getDescription());
        myViewHolder.venueView.setText((events.get(position)).getVenue());
        return rowView;
    }

    /**
     * Caches the eight TextViews of one row so reuse skips findViewById.
     */
    private class MyViewHolder {
        TextView titleView, subtitleView, dateTitleView, dateView, venueView, toDateTitleView, toDateView, venueTitleView;

        public MyViewHolder(View rowView) {
            titleView = (TextView) rowView.findViewById(R.id.eventTitle);
            subtitleView = (TextView) rowView.findViewById(R.id.subtitle);
            dateTitleView = (TextView) rowView.findViewById(R.id.datetitle);
            dateView = (TextView) rowView.findViewById(R.id.datetext);
            toDateTitleView = (TextView) rowView.findViewById(R.id.Todatetitle);
            toDateView = (TextView) rowView.findViewById(R.id.Todatetext);
            venueTitleView = (TextView) rowView.findViewById(R.id.venuetitle);
            venueView = (TextView) rowView.findViewById(R.id.venuetext);
        }
    }
}
