/*
 * Shows one news item passed as a parcelable under "news": its image, title, date rendered from
 * HTML, and body content in a web view. The title read while building the view is kept so onResume
 * can name the tracked screen after the article, falling back to a plain name when it is empty or
 * null.
 */
package com.dalrira.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.BaseFragment;
import com.dalrira.CacheStrategy;
import com.dalrira.ImageLoader2;
import com.dalrira.R;
import com.dalrira.global.AppConstants;
import com.dalrira.global.FineApplication;
import com.dalrira.model.News;

public class NewsDetailFragment extends BaseFragment {

    private Typeface regularFont;
    private Typeface boldFont;
    /**
     * Starts empty so the screen name falls back to "News Details" until a title is read.
     */
    private String title = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_news_detail, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example a title "Flu update" is tracked as "News Details | Flu update", while an
        // empty or null title is tracked as "News Details".
        if (title != null && title.length() > 0)
            FineApplication.getInstance().trackScreenView("News Details | " + title);
        else
            FineApplication.getInstance().trackScreenView("News Details");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View fragment_view = getView();
        Bundle bundle = getArguments();
        News bundledNews = null;
        if (bundle != null) {
            // Stays null when the fragment has no arguments; getParcelable also returns null when
            // the key is absent.
            bundledNews = bundle.getParcelable("news");
        }

        regularFont = AppConstants.getTypeface(getContext(), AppConstants.FONT_PRIMARY);
        boldFont = AppConstants.getTypeface(getContext(), AppConstants.FONT_SECONDARY);
        TextView newsTitle = (TextView) fragment_view.findViewById(R.id.news_title);
        TextView newsDate = (TextView) fragment_view.findViewById(R.id.news_date);
        ImageView newsImage = (ImageView) fragment_view.findViewById(R.id.news_image);
        WebView newsText = (WebView) fragment_view.findViewById(R.id.news_text);

        newsTitle.setTypeface(regularFont);
        newsDate.setTypeface(regularFont);
        title = bundledNews.getTitle();

        // The same drawable serves as placeholder and error image, so a missing or failed image
        // URL shows the default picture.
        ImageLoader2.with(getActivity()).load(bundledNews.getImageUrl())
                .centerCrop().placeholder(R.drawable.no_news_details).error(R.drawable.no_news_details)
                .thumbnail(0.5f).diskCacheStrategy(CacheStrategy.ALL).into(newsImage);

        newsTitle.setText(bundledNews.getTitle());
        // The date is parsed as HTML, so tags or entities in it are rendered instead of shown
        // literally.
        newsDate.setText(Html.fromHtml(bundledNews.getDate()));
        // The content is inserted as a format argument into a page with no margins and grey text,
        // so percent signs inside the content are not read as format specifiers.
        String html = String.format("<html>" +
                "<body style='margin: 0; padding: 0'>" +
                "<font color='#656A76'> %s </font>" +
                "</body>" +
                "</Html>", bundledNews.getContent());
        // With a null base URL the page loads as about:blank, so relative links or images in the
        // content do not resolve against any site.
        newsText.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);


    }
}
