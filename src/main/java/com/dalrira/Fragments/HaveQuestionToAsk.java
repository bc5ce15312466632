/*
 * Shows the questions asked under one topic and lets the user add one. Once the activity exists,
 * the stored token and the topicID argument are posted to load the existing questions into a list
 * whose header holds the question box and submit button. Submitting posts the text; a success
 * reply opens a thank-you dialog, and either of its buttons appends the new question to the same
 * list and adapter. Both requests raise and clear a progress dialog through the shared handler.
 * The fragment is passed to every adapter it builds as the tag listener, so onQuestionTagged can
 * slide a notice in and fade it out.
 */
package com.dalrira.Fragments;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.dalrira.ApiRequest;
import com.dalrira.BaseActivity;
import com.dalrira.BaseFragment;
import com.dalrira.R;
import com.dalrira.RequestError;
import com.dalrira.RequestRetryPolicy;
import com.dalrira.adapter.AskedQuestionAdapter;
import com.dalrira.AuthFailureError;
import com.dalrira.Response;
import com.dalrira.global.AppConstants;
import com.dalrira.global.AppPreference;
import com.dalrira.global.FineApplication;
import com.dalrira.model.EventListData;
import com.dalrira.util.NetworkManager;
import com.dalrira.util.ValidationUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HaveQuestionToAsk extends BaseFragment implements AskedQuestionAdapter.QuestionTagListner {

    /**
     * Topic whose questions are shown, sent as TopicID in both requests; it is empty when the
     * bundle lacks topicID and stays null when there are no arguments at all.
     */
    private String topicId;
    /**
     * Session token read from preferences, empty if none is stored, and sent in both request
     * bodies.
     */
    private String token;
    private AppPreference preferences;
    private BaseActivity activity;
    private EditText questionInput;
    private ListView listView;
    private AskedQuestionAdapter adapter;
    /**
     * Backing rows for the adapter; loadQuestions fills it from the server and addQuestion appends
     * to it, so both must run after onActivityCreated has created it.
     */
    private ArrayList<EventListData> questions;
    /**
     * Scratch holder; a fresh instance is created for every row before it is added, so earlier
     * rows are never overwritten.
     */
    private EventListData currentQuestion;
    /**
     * Message 1 builds and shows a progress dialog, message 2 dismisses it, so each request sends
     * 1 before enqueueing and 2 from each of its callbacks. The dialog lives in the handler's own
     * field, apart from the thank-you dialog below, and a 2 closes the one built by the latest 1.
     * With no looper argument the handler binds to the thread that constructs the fragment.
     */
    Handler progressHandler = new Handler() {

        Dialog dialog;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.progressview);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.show();
                    break;
                case 2:
                    dialog.dismiss();
                    break;
            }
        }
    };
    /**
     * Thank-you dialog built by showThankYouDialog and dismissed by addQuestion.
     */
    private Dialog dialog;
    private int requestCount = 0;
    private Typeface regularFont;
    private Typeface boldFont;
    private TextView emptyView;
    /**
     * Set to this fragment and handed to each adapter created here.
     */
    private AskedQuestionAdapter.QuestionTagListner tagListener;
    /**
     * Package-private so the show and hide animator listeners can switch its visibility.
     */
    TextView responseView;
    private String secondParam;

    @Override
    public void onResume() {
        super.onResume();
        FineApplication.getInstance().trackScreenView("Have a Question");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            topicId = getArguments().getString("topicID", "");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_have_question, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned before loadQuestions runs, because every adapter built later receives this
        // listener.
        tagListener = this;
        activity = getActivity();
        preferences = AppPreference.getInstance(activity);
        regularFont = AppConstants.getTypeface(activity, AppConstants.FONT_PRIMARY);
        boldFont = AppConstants.getTypeface(activity, AppConstants.FONT_SECONDARY);
        View fragment_view = getView();
        listView = (ListView) fragment_view.findViewById(R.id.listview);
        // Inflated with no parent and added as a list header, so the question box scrolls with the
        // rows; it is added here, before any adapter is set.
        View header = getActivity().getLayoutInflater().inflate(R.layout.asl_question_box, null);
        listView.addHeaderView(header);
        questions = new ArrayList<>();
        questionInput = (EditText) header.findViewById(R.id.input_question);
        TextView btnSubmit = (TextView) header.findViewById(R.id.submit);
        TextView title = (TextView) header.findViewById(R.id.title);
        responseView = (TextView) fragment_view.findViewById(R.id.q_added_response);
        emptyView = (TextView) fragment_view.findViewById(R.id.emptyElement);
        emptyView.setTypeface(regularFont);
        questionInput.setTypeface(regularFont);
        btnSubmit.setTypeface(regularFont);
        title.setTypeface(regularFont);
        // Read once here; both the load and every later submit reuse this value.
        token = preferences.getString("Token", "");
        // Load body has two fields, for example {"Token":"abc","TopicID":"7"}; the submit body
        // below adds Question.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Token", token);
            jsonObject.put("TopicID", topicId);
        } catch (JSONException e) {
        }

        loadQuestions(jsonObject.toString());

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String question = questionInput.getText().toString();
                boolean isError = ValidationUtils.isEmpty(questionInput, getString(R.string.please_a_question))
                        && question.length() == 0;

                // Without a network nothing is sent and no message is shown.
                if (!isError && NetworkManager.isNetworkAvailable(activity)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("Token", token);
                        jsonObject.put("TopicID", topicId);
                        jsonObject.put("Question", question);
                    } catch (JSONException e) {
                    }
                    // The raw text is passed along so it can be added to the list locally once the
                    // server accepts it.
                    submitQuestion(jsonObject.toString(), question);
                }
            }
        });

    }

    /**
     * Posts one question. Only a reply whose success is "true" and status is "UPDATESUCC", in any
     * letter case, clears the input and opens the thank-you dialog; success "false" shows the
     * server message, and any other reply, or one missing a key, only closes the progress dialog.
     */
    private void submitQuestion(final String jsonString, final String question) {
        progressHandler.sendMessage(progressHandler.obtainMessage(1));
        ApiRequest request = new ApiRequest(Request.Method.POST, "https://app-backend.example/api_v_1/Question",
                new Response.ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Progress is hidden first on every reply, before parsing, so a malformed
                        // reply still clears it.
                        progressHandler.sendMessage(progressHandler.obtainMessage(2));
                        if (response != null && response.length() > 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String message = ValidationUtils.formatMessage(jsonObject.getString("message"));
                                String status = jsonObject.getString("status");
                                String success = jsonObject.getString("success");
                                if (success.equalsIgnoreCase("true") && status.equalsIgnoreCase("UPDATESUCC")) {
                                    questionInput.setText("");
                                    // The server's recentid becomes the new row's id and the
                                    // stored userid its author, so the local row matches what a
                                    // reload would return.
                                    String questionId = jsonObject.getString("recentid");
                                    String userId = preferences.getString("userid");

                                    showThankYouDialog(userId, questionId, question);

                                } else if (success.equalsIgnoreCase("false")) {
                                    AppConstants.showMessage(activity, message);
                                }
                            } catch (JSONException e) {

                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        // A transport failure closes progress and shows a generic message; the
                        // input keeps its text so the user can resubmit.
                        progressHandler.sendMessage(progressHandler.obtainMessage(2));
                        AppConstants.showMessage(activity, getString(R.string.something_went_wrong));
                    }
                }
        ) {

            // The prepared JSON string is sent as the whole POST body instead of form parameters.
            @Override
            public byte[] getBody() throws AuthFailureError {
                return jsonString.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // The submit request uses the app-wide timeout constant; the load request keeps the
        // default policy.
        request.setRetryPolicy(new RequestRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, 0));
        // Clearing the shared queue's cache drops every cached reply, not only this endpoint's,
        // before enqueueing.
        FineApplication.getInstance().getRequestQueue().getCache().clear();
        FineApplication.getInstance().addToRequestQueue(request, "");
    }

    /**
     * Fetches the topic's questions. Rows are added only when success is "true" and status equals
     * "RECORDSUCC" exactly (case-sensitive here), but the list and empty notice are refreshed
     * after any reply that parses. A missing key throws inside the loop, so rows added before it
     * stay in questions while no adapter is set.
     */
    private void loadQuestions(final String jsonString) {
        progressHandler.sendMessage(progressHandler.obtainMessage(1));
        ApiRequest request = new ApiRequest(Request.Method.POST, "https://app-backend.example/api_v_1/ViewQuestions",
                new Response.ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressHandler.sendMessage(progressHandler.obtainMessage(2));
                        if (response != null && response.length() > 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                ValidationUtils.formatMessage(jsonObject.getString("message"));
                                String status = jsonObject.getString("status");
                                String success = jsonObject.getString("success");

                                // For example a reply with status "recordsucc" adds no rows and
                                // falls through to show the empty notice.
                                if (success.equalsIgnoreCase("true") && status.equals("RECORDSUCC")) {

                                    JSONArray array = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < array.length(); i++) {
                                        currentQuestion = new EventListData();
                                        JSONObject data = array.getJSONObject(i);
                                        String question_id = data.getString("event_question_id");
                                        String question = data.getString("question");
                                        String askedBy = data.getString("doctor_id");
                                        String countTaggedBy = data.getString("askquestion");
                                        String isTagged = data.getString("istagged");

                                        // Only "1", compared without case, marks the row as
                                        // already tagged; any other value clears it.
                                        if (isTagged.equalsIgnoreCase("1")) {
                                            currentQuestion.setAlreadyAsked(true);
                                        } else {
                                            currentQuestion.setAlreadyAsked(false);
                                        }


                                        currentQuestion.setQuestionId(question_id);
                                        currentQuestion.setUserId(askedBy);
                                        currentQuestion.setQuestion(question);

                                        // The tag count is kept as the server's string, not
                                        // parsed.
                                        currentQuestion.setAskedCount(countTaggedBy);

                                        questions.add(currentQuestion);
                                    }
                                }
                                // Each successful load builds a new adapter; an empty data array,
                                // or a reply with other status values, removes the adapter and
                                // shows the empty notice.
                                if (questions.size() > 0) {
                                    adapter = new AskedQuestionAdapter(activity, questions, tagListener);
                                    listView.setAdapter(adapter);
                                    emptyView.setVisibility(View.GONE);
                                } else {
                                    listView.setAdapter(null);
                                    emptyView.setVisibility(View.VISIBLE);
                                }


                            } catch (JSONException e) {

                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        // A failed load only hides progress; the list gets no adapter and the
                        // empty notice keeps its current visibility.
                        progressHandler.sendMessage(progressHandler.obtainMessage(2));
                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                return jsonString.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        FineApplication.getInstance().getRequestQueue().getCache().clear();
        FineApplication.getInstance().addToRequestQueue(request, "");
    }

    /**
     * Opens a full-width confirmation after a successful submit; the new question reaches the list
     * only through one of its two buttons.
     */
    private void showThankYouDialog(final String userId, final String questionId, final String question) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.thank_you_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Current window attributes are copied first so only width and height change; the dialog
        // then spans the screen width and fits its content in height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        ImageView btnClose = (ImageView) dialog.findViewById(R.id.dialogclose);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView subTitle = (TextView) dialog.findViewById(R.id.ratehint);
        TextView btnSubmit = (TextView) dialog.findViewById(R.id.submit);
        subTitle.setText(R.string.thankys);
        title.setTypeface(regularFont);
        subTitle.setTypeface(regularFont);
        btnSubmit.setTypeface(regularFont);
        // Submit and close both call addQuestion, which also dismisses the dialog, so either
        // button adds the row exactly once.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addQuestion(questionId, question, userId);
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addQuestion(questionId, question, userId);
            }
        });

        dialog.show();
    }

    /**
     * Appends the just-submitted question as a row with a tag count of "0". If no adapter exists
     * yet, because the first load returned nothing or failed, one is created; otherwise the
     * existing adapter, built from questions, is notified of the change.
     */
    private void addQuestion(String questionId, String question, String userId) {
        currentQuestion = new EventListData();
        currentQuestion.setQuestionId(questionId);
        currentQuestion.setQuestion(question);
        currentQuestion.setUserId(userId);
        currentQuestion.setAskedCount("0");
        questions.add(currentQuestion);

        if (adapter == null) {
            adapter = new AskedQuestionAdapter(activity, questions,tagListener);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // After an append the list has at least one row, so the empty notice is hidden.
        if (questions.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setAdapter(null);
            emptyView.setVisibility(View.VISIBLE);
        }
        // Dismissing here ties closing the dialog to the row having been added.
        dialog.dismiss();
    }

    /**
     * Called by the adapter through tagListener once a question is tagged.
     */
    @Override
    public void onQuestionTagged() {
        //call animation here: the notice slides in and shows, then hides again after 1500 ms
        Animation slideBottomAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_bottom);
        ShowResponseAnimatorListener showListener = new ShowResponseAnimatorListener();
        showListener.fragment = this;
        final HideResponseAnimatorListener hideListener = new HideResponseAnimatorListener();
        hideListener.fragment = this;
        // The show listener makes the notice visible only when the fade to full opacity ends,
        // while the slide animation runs at the same time.
        responseView.animate().alpha(1f).setListener(showListener);
        responseView.startAnimation(slideBottomAnim);

        // The fade-out is posted to the looper of the calling thread; its end triggers the hide
        // listener, which sets the notice to GONE.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                responseView.animate().alpha(0f).setListener(hideListener);
            }
        }, 1500);
    }
}
