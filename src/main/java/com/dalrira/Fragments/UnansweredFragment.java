/*
 * Loads the questions the server lists for this tab and shows them in a list. Once the activity
 * exists, the stored token is posted to an endpoint named by listName. Each item of the response's
 * data array becomes a QandA marked neither correct nor answered. The list then gets a new
 * AnswerAdapter built with the lowercased list name. A queued progress dialog covers the request,
 * and when offline a message dialog offers to leave the screen instead.
 */
package com.dalrira.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dalrira.adapter.AnswerAdapter;
import com.dalrira.BaseFragment;
import com.dalrira.BaseActivity;
import com.dalrira.AuthFailureError;
import com.dalrira.Response;
import com.dalrira.global.AppConstants;
import com.dalrira.global.AppPreference;
import com.dalrira.global.FineApplication;
import com.dalrira.RequestError;
import com.dalrira.ApiRequest;
import com.dalrira.model.QandA;
import com.dalrira.util.NetworkManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnansweredFragment extends BaseFragment {


    /**
     * Set in onActivityCreated and used as the context of the progress dialog.
     */
    private BaseActivity activity;

    /**
     * Read once in onActivityCreated; a token stored later is not seen by this fragment instance.
     */
    private String token;
    private AppPreference preferences;
    private ListView answerListView;
    /**
     * Refilled on each response; the adapter receives this same list instance.
     */
    private ArrayList<QandA> answers;
    // Message 1 shows the progress dialog, message 2 dismisses it.
    Handler handler = new Handler() {
        // Message 2 dismisses whatever dialog message 1 last created.
        Dialog progressDialog;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    progressDialog = new Dialog(activity);
                    progressDialog.requestWindowFeature(1);
                    progressDialog.setContentView(R.layout.progressview);
                    progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    progressDialog.show();
                    break;
                case 2:
                    progressDialog.dismiss();
                    break;
            }
        }
    };
    private Typeface typeface;
    private Dialog thankYouDialog;
    /**
     * Set only by showMessageDialog, while typeface is set only in onActivityCreated for the empty
     * view.
     */
    private Typeface dialogTypeface;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unanswered, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View v = getView();
        activity = getActivity();
        answers = new ArrayList<>();
        answerListView = (ListView) v.findViewById(R.id.answer_list);
        TextView emptyView = (TextView) v.findViewById(R.id.emptyElement);
        // The empty view shows until an adapter with items is set, including after a response with
        // no items.
        answerListView.setEmptyView(emptyView);
        typeface = AppConstants.getTypeface(activity, AppConstants.APP_FONT);
        emptyView.setTypeface(typeface);

        preferences = AppPreference.getInstance(activity);
        // When no token is stored, an empty string is sent as the token.
        token = preferences.getString("Token", "");

        // Offline, no request is sent and the dialog's buttons pop this fragment off the back
        // stack.
        if (NetworkManager.isNetworkAvailable(activity)) {
            JSONObject json = new JSONObject();
            try {
                json.put("Token", token);
            } catch (JSONException e) {
            }
            fetchUnansweredQuestions(json.toString());

        } else {
            showMessageDialog(activity, getString(R.string.please_check_your_network_connection));
        }
    }

    /**
     * Builds a full-width dialog with no title bar that shows the given text; both its close icon
     * and button dismiss it and pop the fragment.
     */
    private void showMessageDialog(Context context, String message) {
        thankYouDialog = new Dialog(context);
        thankYouDialog.requestWindowFeature(1);
        thankYouDialog.setContentView(R.layout.thank_you_dialog);
        this.dialogTypeface = AppConstants.getTypeface(context, AppConstants.APP_FONT);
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
        hint.setText(message);
        TextView finish = (TextView) thankYouDialog.findViewById(R.id.submit);
        title.setTypeface(dialogTypeface);
        hint.setTypeface(dialogTypeface);
        finish.setTypeface(dialogTypeface);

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

    /** The request name of this tab's list, which also names the adapter's status. */
    String listName() {
        // For example, the request URL ends in /Unanswered and the adapter receives "unanswered".
        return "Unanswered";
    }

    private void fetchUnansweredQuestions(final String message) {

        // The show message is queued before the request, so both listeners' dismiss messages
        // follow it on the same handler.
        handler.sendMessage(handler.obtainMessage(1));
        ApiRequest response = new ApiRequest(Request.Method.POST,
                "https://api.example/api_v_1/" + listName(), new Response.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {

                handler.sendMessage(handler.obtainMessage(2));
                // Cleared before parsing, so a response replaces the previous items instead of
                // adding to them.
                answers.clear();
                try {
                    JSONObject obj = new JSONObject(response);
                    // status, success and message must be present or parsing stops at once.
                    // success is not checked, so any response with a data array fills the list.
                    String status = obj.getString("status");
                    String success = obj.getString("success");
                    String msg = obj.getString("message");

                    // data must be a JSON array. On any JSON error, the items read before the
                    // error stay in answers and are still shown.
                    JSONArray data = obj.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        String question_id = object.getString("question_id");
                        String question = object.getString("question");
                        String answer = object.getString("answer");
                        QandA qandA = new QandA();
                        qandA.setQuestion(question);
                        qandA.setAnswer(answer);
                        // Every loaded item starts as neither correct nor answered.
                        qandA.setCorrect(false);
                        qandA.setAnswered(false);
                        answers.add(qandA);
                    }

                } catch (JSONException e) {
                }
                // Skips the adapter once the fragment is no longer attached, when getActivity
                // would return null.
                if (isAdded()) {
                    // A new adapter is set on every response, even after a parse error. For
                    // example, an empty data array gives an empty adapter, and the empty view
                    // shows.
                    answerListView.setAdapter(new AnswerAdapter(listName().toLowerCase(), getActivity(), answers));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {

                // Errors only hide the progress dialog; the list keeps what it showed before.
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

        // Clears the whole request cache before each request.
        FineApplication.getInstance().getRequestQueue().getCache().clear();
        FineApplication.getInstance().addToRequestQueue(response, " ");

    }


}
