/*
 * Binds a list of News items into news_row views showing title, description, date and an image. A
 * row's four child views are looked up once, kept in a NewHolder set as the row's tag, and reused
 * on later binds, which only replace fonts, text and the image. The image comes through
 * ImageLoader2 when the item has a URL; otherwise a fixed drawable is shown. The context must be
 * an Activity, because its layout inflater is used to build rows.
 */
package com.dalrira.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.CacheStrategy;
import com.dalrira.ImageLoader2;
import com.dalrira.R;
import com.dalrira.global.AppConstants;
import com.dalrira.model.News;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<News> newsList;
    private Typeface textFont, captionFont;

    public NewsAdapter(Context context, ArrayList<News> newsList) {

        this.context = context;
        this.newsList = newsList;

        textFont = AppConstants.getTypeface(context, AppConstants.FONT_PRIMARY);
        captionFont = AppConstants.getTypeface(context, AppConstants.FONT_SECONDARY);

    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NewHolder newHolder = null;
        if (convertView == null) {
            // With a null root, the layout_ attributes on the row's root element are not turned
            // into layout params.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.news_row, null);
            newHolder = new NewHolder();

            newHolder.titleView = (TextView) convertView.findViewById(R.id.news_title);
            newHolder.descView = (TextView) convertView.findViewById(R.id.news_desc);
            newHolder.dateView = (TextView) convertView.findViewById(R.id.news_date);
            newHolder.imageView = (ImageView) convertView.findViewById(R.id.news_image);
            convertView.setTag(newHolder);
        } else {
            newHolder = (NewHolder) convertView.getTag();
        }

         // Fonts are reapplied on every bind, not only when the row is first created.
         newHolder.titleView.setTypeface(textFont);
        newHolder.descView.setTypeface(textFont);
        newHolder.dateView.setTypeface(textFont);

        newHolder.titleView.setText(newsList.get(position).getTitle());
        newHolder.descView.setText(newsList.get(position).getDescription());


        // The date is parsed as HTML, so markup in the date string is rendered as styled text
        // instead of appearing literally.
        newHolder.dateView.setText(Html.fromHtml(newsList.get(position).getDate()));

        // A load is started only when the item has an image URL; without one the row shows
        // news_image, as it does while loading and on failure.
        if(newsList.get(position).getImageUrl()!=null){

            ImageLoader2.with(context).load(newsList.get(position).getImageUrl())
                    .centerCrop().placeholder(R.drawable.news_image).error(R.drawable.news_image).thumbnail(0.5f).diskCacheStrategy(CacheStrategy.ALL).into(newHolder.imageView);
        } else {
            // Setting the drawable here also clears a recycled row, which would otherwise keep the
            // image of the item it showed before.
            newHolder.imageView.setImageResource(R.drawable.news_image);
        }


        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to an adapter.
     */
    static class NewHolder {
        TextView titleView;
        TextView descView;
        TextView dateView;
        ImageView imageView;
    }

}
