/*
 * Shows one survey as a list of categories, each with its own topics, and posts the user's picks
 * back to the server. Once the activity exists, the fragment posts the stored token and survey id
 * to the Survey endpoint. The response fills the shared categories list and topicsByCategory map,
 * which SurveyAdapter displays. The submit footer reads the adapter's map back, takes the first
 * active topic of each category and posts them to SubmitSurvey. Both requests queue a progress
 * dialog through the handler before sending and dismiss it in either listener, and every outcome
 * that shows a dialog reuses the thank_you_dialog layout.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.dalrira.R;
import com.dalrira.adapter.SurveyAdapter;
import com.dalrira.BaseFragment;
import com.dalrira.BaseActivity;
import com.dalrira.AuthFailureError;
import com.dalrira.Response;
import com.dalrira.global.AppConstants;
import com.dalrira.global.AppPreference;
import com.dalrira.global.FineApplication;
import com.dalrira.RequestError;
import com.dalrira.ApiRequest;
import com.dalrira.model.Category;
import com.dalrira.model.Topic;
import com.dalrira.util.NetworkManager;
import com.dalrira.util.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyList extends BaseFragment {

    /**
     * Set in onActivityCreated and used as the context of the progress dialog and of the submitted
     * and already-filled dialogs; null until then.
     */
    private BaseActivity activity;

    private AppPreference preferences;
    /**
     * First set in onActivityCreated; showSubmittedDialog and showAlreadyFilledDialog only read
     * it, so they depend on onActivityCreated having run.
     */
    private Typeface typeface;

    /**
     * Created by the first survey response that yields at least one category, and read by the
     * submit click to collect the chosen topics.
     */
    private SurveyAdapter surveyAdapter;
    private ListView surveyListView;
    // Message 1 shows the progress dialog, message 2 dismisses it.
    Handler handler = new Handler() {
        // Kept in the handler so that message 2 can dismiss the dialog that message 1 last
        // created; each message 1 replaces this reference.
        Dialog progressDialog;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    progressDialog = new Dialog(activity);
                    // Feature id 1 is Window.FEATURE_NO_TITLE, so the dialog has no title bar; the
                    // same call appears in every dialog below.
                    progressDialog.requestWindowFeature(1);
                    progressDialog.setContentView(R.layout.progressview);
                    // The transparent window background leaves only the progressview layout
                    // visible.
                    progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    progressDialog.show();
                    break;
                case 2:
                    progressDialog.dismiss();
                    break;
            }
        }
    };
    /**
     * Keys are category titles. fetchSurveys fills it, and SurveyAdapter receives this same map
     * instance, so clearing and refilling it changes what the adapter holds.
     */
    private HashMap<String, ArrayList<Topic>> topicsByCategory;
    /**
     * Categories in response order. The submit click matches them to the map by index, and each
     * one's description holds the server's category id.
     */
    private ArrayList<Category> categories;
    /**
     * Holds the most recently built message dialog. Each show method replaces it, and the button
     * listeners dismiss whatever dialog the field holds when they are clicked.
     */
    private Dialog thankYouDialog;
    private CoordinatorLayout coordinatorLayout;

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen as Surveys on every resume, not only on first creation.
        FineApplication.getInstance().trackScreenView("Surveys");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_survey_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity and the inflated root view are available from here on, so every view lookup
        // and the first request happen in this method.
        activity = getActivity();
        View root = getView();
        preferences = AppPreference.getInstance(activity);

        Typeface headerTypeface = AppConstants.getTypeface(activity, AppConstants.APP_FONT);
        TextView header = (TextView) root.findViewById(R.id.header_survey);
        header.setTypeface(headerTypeface);

        coordinatorLayout = (CoordinatorLayout) root.findViewById(R.id.cordi);

        this.topicsByCategory = new HashMap<>();
        categories = new ArrayList<>();

        surveyListView = (ListView) root.findViewById(R.id.survey_listView);
        TextView emptyView = (TextView) root.findViewById(R.id.emptyElement);
        // The empty view shows while the list has no adapter or an empty one, for example before
        // the survey response arrives or when it has no categories.
        surveyListView.setEmptyView(emptyView);
        this.typeface = AppConstants.getTypeface(activity, AppConstants.APP_FONT);
        emptyView.setTypeface(typeface);

        LayoutInflater inflaterFooter = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footer = inflaterFooter.inflate(R.layout.footer_submit, null, false);
        // The submit button sits in a list footer, so it scrolls into view after the last category
        // instead of staying fixed on screen.
        surveyListView.addFooterView(footer);
        TextView submit = (TextView) footer.findViewById(R.id.submit_survey);
        submit.setTypeface(headerTypeface);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds one object per category that has a chosen topic. Categories with no
                // active topic are left out rather than sent with an empty value.
                JSONArray answers = new JSONArray();
                HashMap<String, ArrayList<Topic>> map = surveyAdapter.getTopics();
                // The count comes from the map while categories are read by index, so category
                // titles must be unique. Two categories with one title share a single key, and the
                // loop then runs one step fewer than there are categories.
                for (int i = 0; i < map.size(); i++) {
                    // The description, not the name, holds the survey_category_id stored by
                    // fetchSurveys.
                    String category_id = categories.get(i).getDescription();
                    JSONObject answer = new JSONObject();

                    // The first selected topic of the category is the answer.
                    String topic_id = "";
                    ArrayList<Topic> topicList = map.get(categories.get(i).getName());
                    Iterator<Topic> Iterator = topicList.iterator();
                    while (Iterator.hasNext()) {
                        Topic top = Iterator.next();
                        if (top.isActive()) {
                            // getTitle holds survey_category_topic_id, as fetchSurveys stores it.
                            // For example, topics A (inactive) and B (active) give B's id, and the
                            // loop stops before later topics.
                            topic_id = top.getTitle();
                            break;
                        }
                    }

                    // Empty means no topic in the category was active, so the category is skipped.
                    if (!topic_id.isEmpty()) {
                        try {
                            answer.put("category_id", category_id);
                            answer.put("topic_id", topic_id);
                        } catch (JSONException e) {
                        }
                        answers.put(answer);
                    }
                }

                // With no category answered, the click sends no request and shows no dialog.
                if (answers.length() > 0) {
                    JSONObject json = new JSONObject();
                    try {
                        // Sends the same token and survey id as the fetch, with the answers array
                        // under surveyjson; for example, two answered categories give a
                        // two-element array.
                        json.put("Token", preferences.getString("Token", ""));
                        json.put("Surveyid", preferences.getString("survey_id", ""));
                        json.put("surveyjson", answers);
                    } catch (JSONException e) {
                    }
                    submitSurvey(json.toString());
                }
            }
        });


        // Offline, no request is sent. The message dialog's buttons pop this fragment off the back
        // stack.
        if (NetworkManager.isNetworkAvailable(activity)) {
            JSONObject json = new JSONObject();
            try {
                json.put("Token", preferences.getString("Token", ""));
                json.put("Surveyid", preferences.getString("survey_id", ""));
            } catch (JSONException e) {
            }
            fetchSurveys(json.toString());

        } else {
            showMessageDialog(activity, getString(R.string.please_check_your_network_connection));
        }


    }

    /**
     * Full-width dialog whose close icon and button both dismiss it and call getActivity().getSupportFragmentManager().popBackStack(). It
     * overwrites the typeface field that the other dialogs reuse.
     */
    private void showMessageDialog(Context context, String message) {
        thankYouDialog = new Dialog(context);
        thankYouDialog.requestWindowFeature(1);
        thankYouDialog.setContentView(R.layout.thank_you_dialog);
        this.typeface = AppConstants.getTypeface(context, AppConstants.APP_FONT);
        thankYouDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Copies the window's current attributes and changes only width and height, so the dialog
        // spans the screen width while its height follows its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window window = thankYouDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        ImageView dialog_cancel = (ImageView) thankYouDialog.findViewById(R.id.dialogclose);
        TextView title = (TextView) thankYouDialog.findViewById(R.id.title);
        TextView hint = (TextView) thankYouDialog.findViewById(R.id.ratehint);
        hint.setText(message);
        TextView finish = (TextView) thankYouDialog.findViewById(R.id.submit);
        title.setTypeface(typeface);
        hint.setTypeface(typeface);
        finish.setTypeface(typeface);

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thankYouDialog.dismiss();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thankYouDialog.dismiss();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        thankYouDialog.show();
    }

    private void submitSurvey(final String message) {

        // Message 1 is queued before the request, and both listeners post message 2 to the same
        // handler, so the progress dialog is shown before it is dismissed.
        handler.sendMessage(handler.obtainMessage(1));
        ApiRequest response = new ApiRequest(Request.Method.POST,
                "https://api.example/api_v_1/SubmitSurvey", new Response.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                handler.sendMessage(handler.obtainMessage(2));

                try {
                    JSONObject obj = new JSONObject(response);
                    // getString throws JSONException when status, success or message is missing,
                    // which sends the response to the catch block even when success is true.
                    String status = obj.getString("status");
                    String success = obj.getString("success");
                    String message = obj.getString("message");

                    // Only a success value of "true", in any letter case, counts. Any other value
                    // only hides the progress dialog and leaves the answers on screen.
                    if (success.equalsIgnoreCase("true")) {
                        // After this, later fetches send "0" as Surveyid instead of the submitted
                        // survey's id.
                        preferences.putString("survey_id", "0");
                        showSubmittedDialog();
                    }

                } catch (JSONException e) {
                    AppConstants.showMessage(activity, getString(R.string.something_went_wrong));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {

                // Network or server errors only hide the progress dialog; no message is shown and
                // the answers stay on screen.
                handler.sendMessage(handler.obtainMessage(2));
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is the JSON string built by the click handler, sent as it is.
                return message.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Clears the whole request cache before each request, not only this URL's entry.
        FineApplication.getInstance().getRequestQueue().getCache().clear();
        FineApplication.getInstance().addToRequestQueue(response, "");

    }

    /**
     * Shown only after a successful submit. Both buttons call getActivity().getSupportFragmentManager().popBackStack() before dismissing.
     */
    private void showSubmittedDialog() {

        thankYouDialog = new Dialog(activity);
        thankYouDialog.requestWindowFeature(1);
        thankYouDialog.setContentView(R.layout.thank_you_dialog);

        thankYouDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window window = thankYouDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        ImageView dialog_cancel = (ImageView) thankYouDialog.findViewById(R.id.dialogclose);
        TextView title = (TextView) thankYouDialog.findViewById(R.id.title);
        TextView hint = (TextView) thankYouDialog.findViewById(R.id.ratehint);
        // Same layout and full-width sizing as showMessageDialog, but with the fixed submit_Survey
        // text and the typeface field left as it is.
        hint.setText(getString(R.string.submit_Survey));
        TextView finish = (TextView) thankYouDialog.findViewById(R.id.submit);
        title.setTypeface(typeface);
        hint.setTypeface(typeface);
        finish.setTypeface(typeface);

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
                thankYouDialog.dismiss();
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
                thankYouDialog.dismiss();
            }
        });

        thankYouDialog.show();

    }

    /**
     * Unlike the other two dialogs, both buttons here only dismiss it, so the user stays on the
     * survey screen.
     */
    private void showAlreadyFilledDialog() {
        thankYouDialog = new Dialog(activity);
        thankYouDialog.requestWindowFeature(1);
        thankYouDialog.setContentView(R.layout.thank_you_dialog);
        thankYouDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window window = thankYouDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        ImageView dialog_cancel = (ImageView) thankYouDialog.findViewById(R.id.dialogclose);
        TextView title = (TextView) thankYouDialog.findViewById(R.id.title);
        TextView hint = (TextView) thankYouDialog.findViewById(R.id.ratehint);
        hint.setText(getString(R.string.already_filled_survey_message));
        TextView finish = (TextView) thankYouDialog.findViewById(R.id.submit);
        title.setTypeface(typeface);
        hint.setTypeface(typeface);
        finish.setTypeface(typeface);

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thankYouDialog.dismiss();
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thankYouDialog.dismiss();
            }
        });

        thankYouDialog.show();
    }

    private void fetchSurveys(final String message) {

        // The response takes one of three paths: a true success fills the list, any other success
        // value shows the already-filled dialog, and malformed JSON shows the message dialog,
        // which leaves the screen.
        handler.sendMessage(handler.obtainMessage(1));
        ApiRequest response = new ApiRequest(Request.Method.POST,
                "https://api.example/api_v_1/Survey", new Response.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {

                handler.sendMessage(handler.obtainMessage(2));
                // Both collections are cleared before parsing, so each response replaces the
                // previous survey. If parsing fails part-way, only the categories read before the
                // failure remain.
                categories.clear();
                topicsByCategory.clear();
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    String success = obj.getString("success");
                    ValidationUtils.formatMessage(obj.getString("message"));

                    if (success.equalsIgnoreCase("true")) {

                        JSONObject data = obj.getJSONObject("data");
                        JSONArray surveydata = data.getJSONArray("surveydata");
                        for (int i = 0; i < surveydata.length(); i++) {
                            Category category = new Category();
                            JSONObject eachCategory = surveydata.getJSONObject(i);

                            // Each surveydata entry becomes one Category: the description carries
                            // the id, and the name carries the title, which is also its key in
                            // topicsByCategory.
                            String categoryId = eachCategory.getString("survey_category_id");
                            String categoryName = eachCategory.getString("title");
                            category.setName(categoryName);
                            category.setDescription(categoryId);
                            categories.add(category);

                            JSONArray surveytopic = eachCategory.getJSONArray("surveytopic");
                            ArrayList<Topic> topicList = new ArrayList<>();
                            for (int j = 0; j < surveytopic.length(); j++) {
                                JSONObject eachTopic = surveytopic.getJSONObject(j);
                                String topicId = eachTopic.getString("survey_category_topic_id");
                                String topicName = eachTopic.getString("title");

                                // The title holds survey_category_topic_id and the id holds the
                                // topic's title text; the submit click reads getTitle to recover
                                // the id.
                                Topic topic = new Topic();
                                topic.setTitle(topicId);
                                topic.setId(topicName);
                                topicList.add(topic);
                            }

                            // A later category with the same title replaces the earlier topic list
                            // under that key.
                            topicsByCategory.put(categoryName, topicList);

                        }

                        // A successful response with an empty surveydata array sets no adapter, so
                        // the empty view stays visible.
                        if (categories.size() > 0) {
                            // The adapter is created once per list view. Later responses reuse it
                            // because it holds the same list and map instances.
                            if (surveyAdapter == null || surveyListView.getAdapter() == null) {
                                surveyAdapter = new SurveyAdapter(activity, categories, topicsByCategory);
                                surveyListView.setAdapter(surveyAdapter);

                            } else {
                                surveyAdapter.notifyDataSetChanged();
                            }
                        }


                    } else {
                        // A success value other than true leads here. Its buttons only dismiss the
                        // dialog and do not leave the screen.
                        showAlreadyFilledDialog();
                    }


                } catch (JSONException e) {
                    // Any JSON error, including a missing key, shows the message dialog, whose
                    // buttons pop the fragment.
                    showMessageDialog(activity, getString(R.string.something_went_wrong));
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
                return message.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        FineApplication.getInstance().getRequestQueue().getCache().clear();
        // The request goes out with an empty tag; the progress dialog queued above stays up until
        // one of the listeners dismisses it.
        FineApplication.getInstance().addToRequestQueue(response, "");

    }

}
