/*
 * Shows one survey_row per category, each with four topics that act as a single-choice radio
 * group. getView binds the category name, the four topics' ids as text and a radio_on or radio_off
 * icon from each topic's active flag, and tags all eight clickable views with the row position.
 * onClick reads that tag back as the category index and maps the clicked view id to a topic slot
 * from 0 to 3. selectTopic then replaces that category's list with copies in which only the chosen
 * topic is active, and notifyDataSetChanged makes the icons redraw. getTopics returns this same
 * map, so it reflects every selection made.
 */
package com.dalrira.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.R;
import com.dalrira.global.AppConstants;
import com.dalrira.model.Category;
import com.dalrira.model.Topic;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class SurveyAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Keyed by category name, so each entry of categories finds its topics through getName; each
     * list must hold at least four topics.
     */
    private HashMap<String, ArrayList<Topic>> topicsByCategory;
    private ArrayList<Category> categories;
    private Activity activity;
    private LayoutInflater inflater;
    private JSONArray answers;

    private Typeface titleFont, bodyFont;

    public SurveyAdapter(Activity activity, ArrayList<Category> categories, HashMap<String, ArrayList<Topic>> topics) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        topicsByCategory = topics;
        this.categories = categories;
        answers = new JSONArray();

        titleFont = AppConstants.getTypeface(activity, AppConstants.FONT_PRIMARY);
        bodyFont = AppConstants.getTypeface(activity, AppConstants.FONT_SECONDARY);

    }

    @Override
    public int getCount() {
        // Counts the map entries, while getItem and getView index the categories list by position,
        // so both must hold the same number of categories.
        return topicsByCategory.size();
    }

    @Override
    public Object getItem(int position) {
        return topicsByCategory.get(categories.get(position).getName());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SurveyHolder holder = null;
        if(convertView==null)
        {
            convertView = inflater.inflate(R.layout.survey_row,null);
            holder = new SurveyHolder();

            holder.icon1View = (ImageView) convertView.findViewById(R.id.icon_1);
            holder.icon2View = (ImageView) convertView.findViewById(R.id.icon_2);
            holder.icon3View = (ImageView) convertView.findViewById(R.id.icon_3);
            holder.icon4View = (ImageView) convertView.findViewById(R.id.icon_4);

            holder.topic1View = (TextView) convertView.findViewById(R.id.topic_1);
            holder.topic2View = (TextView) convertView.findViewById(R.id.topic_2);
            holder.topic3View = (TextView) convertView.findViewById(R.id.topic_3);
            holder.topic4View = (TextView) convertView.findViewById(R.id.topic_4);

            // The adapter itself listens to all eight views; onClick tells the clicked one apart
            // by its view id.
            holder.topic1View.setOnClickListener(this);
            holder.topic2View.setOnClickListener(this);
            holder.topic3View.setOnClickListener(this);
            holder.topic4View.setOnClickListener(this);

            holder.icon1View.setOnClickListener(this);
            holder.icon2View.setOnClickListener(this);
            holder.icon3View.setOnClickListener(this);
            holder.icon4View.setOnClickListener(this);

            holder.categoryView = (TextView) convertView.findViewById(R.id.category);

            holder.categoryView.setTypeface(titleFont);
            holder.topic1View.setTypeface(titleFont);
            holder.topic2View.setTypeface(titleFont);
            holder.topic3View.setTypeface(titleFont);
            holder.topic4View.setTypeface(titleFont);

            convertView.setTag(holder);
        }
        else {
            holder = (SurveyHolder) convertView.getTag();
        }
        holder.categoryView.setText(categories.get(position).getName());

        // The position is set on each bind rather than at inflation, because a recycled row can be
        // shown for a different category.
        holder.topic1View.setTag(position);
        holder.topic2View.setTag(position);
        holder.topic3View.setTag(position);
        holder.topic4View.setTag(position);

        holder.icon1View.setTag(position);
        holder.icon2View.setTag(position);
        holder.icon3View.setTag(position);
        holder.icon4View.setTag(position);

        ArrayList<Topic> topics = topicsByCategory.get(categories.get(position).getName());
        // Only the first four topics are shown; a list with fewer than four throws
        // IndexOutOfBoundsException here.
        holder.topic1View.setText(topics.get(0).getId());
        holder.topic2View.setText(topics.get(1).getId());
        holder.topic3View.setText(topics.get(2).getId());
        holder.topic4View.setText(topics.get(3).getId());

        // Icons follow the active flags on every bind; for example, after the third topic (slot 2)
        // is chosen, icon_3 shows radio_on and the other three show radio_off.
        if(topics.get(0).isActive()) {
            holder.icon1View.setImageResource(R.drawable.radio_on);
        } else {
            holder.icon1View.setImageResource(R.drawable.radio_off);
        }
        if(topics.get(1).isActive()) {
            holder.icon2View.setImageResource(R.drawable.radio_on);
        } else {
            holder.icon2View.setImageResource(R.drawable.radio_off);
        }
        if(topics.get(2).isActive()) {
            holder.icon3View.setImageResource(R.drawable.radio_on);
        } else {
            holder.icon3View.setImageResource(R.drawable.radio_off);
        }
        if(topics.get(3).isActive()) {
            holder.icon4View.setImageResource(R.drawable.radio_on);
        } else {
            holder.icon4View.setImageResource(R.drawable.radio_off);
        }


        return convertView;
    }

    /**
     * Builds new Topic objects instead of changing the existing ones, copying only title and id,
     * and then replaces the category's stored list. For position 2 the new list's active flags are
     * false, false, true, false.
     */
    private void selectTopic(ArrayList<Topic> topics, int category, int position) {
        ArrayList<Topic> newTopics = new ArrayList<>();

        for(int i=0;i<4;i++) {
            Topic topic = new Topic();
            Topic t = topics.get(i);
            topic.setTitle(t.getTitle());
            topic.setId(t.getId());

            if(i==position) {
                topic.setActive(true);
            } else {
                topic.setActive(false);
            }
            newTopics.add(topic);
        }

        topicsByCategory.put(categories.get(category).getName(), newTopics);

    }

    @Override
    public void onClick(View v) {

        // The tag is the row position stored in getView as an Integer; unboxing it gives the
        // category index.
        int category = (int) v.getTag();
        ArrayList<Topic> topics = topicsByCategory.get(categories.get(category).getName());
        int position = -1;
        switch (v.getId()) {
            case R.id.icon_1:
            case R.id.topic_1:
                position = 0;
                break;

            case R.id.icon_2:
            case R.id.topic_2:
                position = 1;
                break;

            case R.id.icon_3:
            case R.id.topic_3:
                position = 2;
                break;


            case R.id.icon_4:
            case R.id.topic_4:
                position = 3;
                break;


        }

        // A click on a view whose id matches none of the cases leaves position at -1 and changes
        // nothing.
        if(position!=-1) {
            selectTopic(topics, category, position);
            notifyDataSetChanged();
        }

    }

    static class SurveyHolder
    {
        TextView categoryView;
        TextView topic1View;
        TextView topic2View;
        TextView topic3View;
        TextView topic4View;
        ImageView icon1View;
        ImageView icon2View;
        ImageView icon3View;
        ImageView icon4View;
    }


    public HashMap<String, ArrayList<Topic>> getTopics() {
        return topicsByCategory;
    }

}
