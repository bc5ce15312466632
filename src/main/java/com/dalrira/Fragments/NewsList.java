/*
 * Shows a list of news items and opens the one the user taps. When the activity is created, the
 * fragment builds the list view. If a network is available it POSTs the stored token to the News
 * endpoint; otherwise it reads a cached JSON array from preferences. Both paths end in parseNews,
 * which refills newsList and then binds a new adapter or refreshes the existing one. A tap logs an
 * activity POST when online, then replaces the container with a web view or a detail fragment,
 * while a Handler brackets the fetch with a progress dialog.
 */
package com.dalrira.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.dalrira.BaseFragment;
import com.dalrira.AuthFailureError;
import com.dalrira.R;
import com.dalrira.Response;
import com.dalrira.adapter.NewsAdapter;
import com.dalrira.global.AppConstants;
import com.dalrira.global.AppPreference;
import com.dalrira.global.FineApplication;
import com.dalrira.RequestError;
import com.dalrira.ApiRequest;
import com.dalrira.model.News;
import com.dalrira.util.NetworkManager;
import com.dalrira.util.ValidationUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsList extends BaseFragment {

    private static final String TAG = NewsList.class.getSimpleName();

    private ListView listView;
    /**
     * A new list is made in onActivityCreated and refilled by parseNews; the adapter wraps this
     * list, so its indexes match the ListView positions the click handler uses.
     */
    private ArrayList<News> newsList;
    private Context context;
    private AppPreference preference;
    private Typeface typeface;
    private CoordinatorLayout coordinatorLayout;
    private NewsAdapter adapter;

    public NewsList() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume, so the next parseNews call builds a new NewsAdapter around the
        // current newsList and sets it on listView instead of only notifying the previous adapter.
        adapter = null;
        FineApplication.getInstance().trackScreenView("News");
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        // context must be set before fetchNews runs, because the Handler builds its progress
        // Dialog from it.
        context = getActivity();
        typeface = AppConstants.getTypeface(getActivity(), AppConstants.FONT_PRIMARY);

        newsList = new ArrayList<>();
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.cordi);
        listView = (ListView) view.findViewById(R.id.news_list);
        TextView empty = (TextView) view.findViewById(R.id.emptyElement);
        empty.setTypeface(typeface);
        // When the adapter has no rows, including after an empty data array, the ListView shows
        // this text instead.
        listView.setEmptyView(empty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Online taps log the view and may open the item's URL; offline taps skip the log
                // request and always open NewsDetailFragment.
                if (NetworkManager.isNetworkAvailable(context)) {
                    JSONObject requestUrl = new JSONObject();

                    try {
                        // The log body uses the lowercase key "token", while the news fetch uses
                        // "Token"; both read the "Token" preference with an empty-string default.
                        requestUrl.put("token", AppPreference.getInstance(context).getString("Token", ""));
                        requestUrl.put("type", "news");
                        requestUrl.put("event", "news");
                        requestUrl.put("newsid", newsList.get(position).getNewsId());
                    } catch (JSONException e) {
                    }
                    // The log request is queued before navigation and its listeners do nothing, so
                    // its result has no effect on which screen opens next.
                    postActivityDoctor(requestUrl.toString());
                    // A non-null, non-empty URL opens WebViewFragment with both the URL and the
                    // parcelled News; a null or empty URL falls through to the detail fragment.
                    if (newsList.get(position).getUrl() != null && newsList.get(position).getUrl().length() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", newsList.get(position).getUrl());
                        bundle.putParcelable("news", newsList.get(position));

                        WebViewFragment fragment = new WebViewFragment();
                        fragment.setArguments(bundle);
                        // addToBackStack lets Back return to this list, which recreates its view
                        // and runs onActivityCreated again.
                        getActivity()
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container_body, fragment)
                                .addToBackStack("")
                                .commit();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("news", newsList.get(position));
                        NewsDetailFragment newsDetail = new NewsDetailFragment();
                        newsDetail.setArguments(bundle);
                        getActivity()
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container_body, newsDetail)
                                .addToBackStack("")
                                .commit();
                    }
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("news", newsList.get(position));
                    NewsDetailFragment newsDetail = new NewsDetailFragment();
                    newsDetail.setArguments(bundle);
                    getActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container_body, newsDetail)
                            .addToBackStack("")
                            .commit();
                }
            }
        });

        // The fetch body holds only the stored token; with no stored token it sends an empty
        // string.
        JSONObject postData = new JSONObject();
        try {
            postData.put("Token", AppPreference.getInstance(context).getString("Token", ""));
        } catch (JSONException e) {
        }
        if (NetworkManager.isNetworkAvailable(context))
            fetchNews(postData.toString());
        else {
            // Offline, the list comes from the "offline_news" preference string, which parseNews
            // reads as a JSON array of news objects; text that is not such an array leaves the
            // list empty.
            preference = AppPreference.getInstance(context);
            parseNews(preference.getString("offline_news").toString());
        }
    }
    /**
     * Sends one activity-log POST with the given JSON body; the response and error listeners are
     * empty, so nothing on screen reacts to the result.
     */
    private void postActivityDoctor(final String request) {
        ApiRequest postActivityDoctor = new ApiRequest(Request.Method.POST, "https://api.example/api_v_1/ActivityDoctor", new Response.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Android's default charset is UTF-8, so getBytes() matches the declared content
                // type.
                return request.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Clears every entry in the queue's cache before this request is queued, not only entries
        // for this URL.
        FineApplication.getInstance().getRequestQueue().getCache().clear();
        FineApplication.getInstance().addToRequestQueue(postActivityDoctor," ");
    }

    /**
     * Runs on the looper of the thread that constructs the fragment. Message 1 creates and shows a
     * transparent, untitled progress dialog; message 2 dismisses the dialog held in this handler's
     * field, so each 2 must follow its 1.
     */
    Handler handler = new Handler() {
        Dialog dialog;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.progressview);
                    dialog.getWindow().setBackgroundDrawableResource(
                            android.R.color.transparent);
                    dialog.show();
                    break;
                case 2:
                    dialog.dismiss();
                    break;

            }
        }

    };
    /**
     * Shows the progress dialog, then POSTs requestBody to the News endpoint; the response and
     * error paths both send message 2 before anything else, so the dialog closes whatever the
     * outcome.
     */
    private void fetchNews(final String requestBody) {
        handler.sendMessage(handler.obtainMessage(1));
        ApiRequest request = new ApiRequest(Request.Method.POST, "https://api.example/api_v_1/News", new Response.ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                handler.sendMessage(handler.obtainMessage(2));
                try {
                    JSONObject data = new JSONObject(response);
                    // getString throws JSONException if status, success or message is missing; the
                    // empty catch then leaves the list as it was and shows no message.
                    String status = data.getString("status");
                    String success = data.getString("success");
                    String message = ValidationUtils.formatMessage(data.getString("message"));
                    // "data" is read only on success, so a failure without that array still shows
                    // its message.
                    if (success.equalsIgnoreCase("true")) {
                        JSONArray news = data.getJSONArray("data");
                        // The array is turned back into text because parseNews takes the same
                        // string form as the offline preference.
                        parseNews(news.toString());
                    } else {
                        AppConstants.showMessage(context, message);
                    }
                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                handler.sendMessage(handler.obtainMessage(2));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return requestBody.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        FineApplication.getInstance().getRequestQueue().getCache().clear();
        FineApplication.getInstance().addToRequestQueue(request," ");
    }

    private void parseNews(String response) {
        News newsItem;
        // Clearing first makes each call replace the shown items rather than append to them.
        newsList.clear();
        try {
            JSONArray result = new JSONArray(response);
            // Every key read below is required. If item i lacks one, the throw keeps items 0..i-1
            // in the list but skips the adapter step, so the view is not refreshed. For example, a
            // two-item array with all keys present yields two News objects in array order.
            for (int i = 0; i < result.length(); i++) {
                newsItem = new News();
                JSONObject jsonObject = result.getJSONObject(i);
                String newsId = jsonObject.getString("news_id");
                String newsTitle = jsonObject.getString("title");
                String URL = jsonObject.getString("url");
                String imageURL = jsonObject.getString("image");
                String publishDate = jsonObject.getString("publish_date");
                String content = jsonObject.getString("content");
                String description = jsonObject.getString("description");

                String pubDate = AppConstants.formatDate(publishDate);

                newsItem.setNewsId(newsId);
                newsItem.setDate(pubDate);
                newsItem.setImageUrl(imageURL);
                newsItem.setTitle(newsTitle);
                newsItem.setContent(content);
                newsItem.setUrl(URL);
                newsItem.setDescription(description);
                newsList.add(newsItem);
            }
            // An empty array still reaches here, giving an adapter with no rows, so the empty view
            // shows.
            if (adapter==null) {

                adapter = new NewsAdapter(context, newsList);

                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
        }
    }
}
