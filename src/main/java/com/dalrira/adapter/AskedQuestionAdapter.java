/*
 * Lists questions with how many users asked each one, and lets the current user tag another user's
 * question as also asked. A click on the "same question" view either shows an already-asked dialog
 * or builds a JSON body with the stored token and the question id, then passes it to tagQuestion.
 * tagQuestion sends it as a POST through the application's request queue, using a Handler to show
 * and dismiss a progress dialog. On a success reply the row is replaced with a copy whose count is
 * one higher and marked as asked. The list is then refreshed, the listener is told, and a
 * thank-you dialog opens.
 */
package com.dalrira.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.dalrira.ApiRequest;
import com.dalrira.ColorHelper;
import com.dalrira.R;
import com.dalrira.AuthFailureError;
import com.dalrira.RequestError;
import com.dalrira.Response;
import com.dalrira.global.AppConstants;
import com.dalrira.global.AppPreference;
import com.dalrira.global.FineApplication;
import com.dalrira.model.EventListData;
import com.dalrira.util.NetworkManager;
import com.dalrira.util.ValidationUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AskedQuestionAdapter extends BaseAdapter {

    ArrayList<EventListData> events;
    Context context;
    LayoutInflater inflater;
    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;
    private AppPreference preferences;

    private QuestionTagListner tagListener;

    /**
     * Holds the most recently shown message dialog; each showDialog call replaces it, and its
     * buttons cancel whichever dialog it refers to.
     */
    private Dialog dialog;

    /**
     * Read again from preferences on every tag click, so each request uses the token stored at
     * that moment.
     */
    private String token;

    private String userId = "";

    public AskedQuestionAdapter(Context context, ArrayList events, QuestionTagListner questionTagListner) {
        this.events = events;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        primaryTypeface = AppConstants.getTypeface(context, AppConstants.FONT_PRIMARY);
        secondaryTypeface = AppConstants.getTypeface(context, AppConstants.FONT_SECONDARY);
        preferences = AppPreference.getInstance(context);
        this.tagListener = questionTagListner;
        // Read once at construction; getView compares it with each row's user id to hide the tag
        // control on the user's own questions.
        userId = AppPreference.getInstance(context).getString("userid", "");
    }

    @Override
    public int getCount() {
        return this.events.size();
    }

    @Override
    public Object getItem(int position) {
        return getEvent(position);
    }

    public EventListData getEvent(int position) {
        return this.events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MyViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.already_asked_question_row_layout, parent, false);
            holder = new MyViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MyViewHolder) view.getTag();
        }
        holder.questionTitle.setTypeface(primaryTypeface);
        holder.sameQuestion.setTypeface(primaryTypeface);
        holder.personName.setTypeface(primaryTypeface);

        // A user cannot tag a question they asked themselves, so the control is hidden for those
        // rows and shown again when a recycled row holds someone else's question.
        if (userId.equals(this.events.get(position).getUserId())) {
            holder.sameQuestion.setVisibility(View.GONE);
        } else {
            holder.sameQuestion.setVisibility(View.VISIBLE);
        }

        // The position is stored on the views as a tag; the click listener reads it back to find
        // the event.
        holder.questionTitle.setTag(position);
        holder.sameQuestion.setTag(position);
        holder.personName.setTag(position);

        holder.questionTitle.setText(this.events.get(position).getQuestion());
        // The asked count is held as a string and parsed here, so it must be a decimal integer or
        // Integer.valueOf throws NumberFormatException; a count of zero leaves the text empty.
        if (Integer.valueOf(this.events.get(position).getAskedCount()) > 0) {
            SpannableString spannableString;
            if (Integer.valueOf(this.events.get(position).getAskedCount()) == 1) {
                spannableString = new SpannableString("Asked by " + this.events.get(position).getAskedCount() + " user");
            } else {
                spannableString = new SpannableString("Asked by " + this.events.get(position).getAskedCount() + " users");
            }
            // The span starts at index 9, just after the 9-character "Asked by ", so only the
            // number and the noun are coloured. For a count of "3" the text "Asked by 3 users" is
            // 16 characters long, and the span covers "3 users".
            spannableString.setSpan(new ForegroundColorSpan(ColorHelper.getColor(context, R.color.colorPrimaryDark)), 9, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.personName.setText(spannableString);
        } else {
            holder.personName.setText("");
        }


        holder.sameQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                // An event already marked as asked gets the already-asked dialog and no request.
                if (events.get(pos).isAlreadyAsked()) {
                    showDialog("AlreadyAsked");
                } else {
                    token = preferences.getString("Token", "");
                    // With no network nothing is sent and the user sees no message.
                    if (NetworkManager.isNetworkAvailable(context)) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("Token", token);
                            json.put("QuestionID", events.get(pos).getQuestionId());

                        } catch (JSONException e) {

                        }
                        tagQuestion(json.toString(), pos);
                    }
                }
            }
        });


        return view;
    }

    /**
     * Created with the no-argument constructor, it runs on the Looper of the thread that builds
     * the adapter. Message 1 creates and shows a new progress dialog and message 2 dismisses the
     * dialog kept in progressIndicator, so a 2 must follow a 1; tagQuestion sends them in that
     * order.
     */
    Handler handler = new Handler() {
        Dialog progressIndicator;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressIndicator = new Dialog(context);
                    progressIndicator.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressIndicator.setContentView(R.layout.progressview);
                    progressIndicator.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    progressIndicator.show();
                    break;
                case 2:
                    progressIndicator.dismiss();
                    break;
            }
        }
    };


    /**
     * Sends the tag request for the event at pos. The response listener rewrites that same index
     * in events, so the list should keep its order until the reply arrives.
     */
    private void tagQuestion(final String jsonString, final int pos) {
        handler.sendMessage(handler.obtainMessage(1));
        // method 1 = POST
        ApiRequest tagRequest = new ApiRequest(Request.Method.POST, "https://app.example/api_v_1/TagQuestion",
                new Response.ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is dismissed before parsing, so it closes whatever
                        // the reply contains.
                        handler.sendMessage(handler.obtainMessage(2));
                        if (response != null && response.length() > 0) {

                            try {
                                JSONObject object = new JSONObject(response);

                                ValidationUtils.formatMessage(object.getString("message"));
                                String status = object.getString("status");

                                // Only success "true" together with status RECORDSUCC changes the
                                // list. Any other status, an empty reply or malformed JSON leaves
                                // the row unchanged and shows no dialog.
                                if (object.getString("success").equalsIgnoreCase("true")) {
                                    if (status.equalsIgnoreCase("RECORDSUCC")) {
                                        String id = object.getString("data");
                                        // The replacement keeps the question id, question
                                        // text, asker, the count raised by this tag, the asked
                                        // flag and the returned tag id.
                                        EventListData data = new EventListData();
                                        data.setQuestionId(events.get(pos).getQuestionId());
                                        data.setQuestion(events.get(pos).getQuestion());
                                        data.setUserId(events.get(pos).getUserId());
                                        // The count string is parsed, raised by one and stored
                                        // back as a string, so "4" becomes "5" and the row then
                                        // reads "Asked by 5 users".
                                        data.setAskedCount(String.valueOf(Integer.valueOf(events.get(pos).getAskedCount()) + 1));
                                        data.setAlreadyAsked(true);
                                        data.setTagData(id);
                                        // Replacing the element at pos and then calling
                                        // notifyDataSetChanged redraws the row, and its
                                        // alreadyAsked flag makes a second click show the
                                        // already-asked dialog.
                                        events.set(pos, data);
                                        notifyDataSetChanged();
                                        // The listener is called only after a successful tag, once
                                        // the list has been updated.
                                        tagListener.onQuestionTagged();
                                        showDialog("SubmitQue");
                                    }
                                }
                            } catch (JSONException e) {
                            }


                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                // On a network or server error only the progress dialog is dismissed; the row is
                // left as it was.
                handler.sendMessage(handler.obtainMessage(2));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is the JSON built in the click handler, sent with the JSON content type
                // given below.
                return jsonString.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // The cache of the whole application request queue is emptied before this request is
        // queued, which affects every cached response, not only this one.
        FineApplication.getInstance().getRequestQueue().getCache().clear();
        FineApplication.getInstance().addToRequestQueue(tagRequest, "");


    }

    /**
     * Builds and shows a full-width message dialog. The string "AlreadyAsked", matched ignoring
     * case, selects the already-asked text; any other value shows the thank-you text.
     */
    private void showDialog(String message) {

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.thank_you_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        Window window = dialog.getWindow();
        // The current window attributes are copied first so only the width and height change and
        // the other window settings stay as the dialog set them.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        final ImageView closeIcon = (ImageView) dialog.findViewById(R.id.dialogclose);
        // Dialog views
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView ratehint = (TextView) dialog.findViewById(R.id.ratehint);
        TextView okBtn = (TextView) dialog.findViewById(R.id.submit);

        title.setTypeface(primaryTypeface);
        ratehint.setTypeface(primaryTypeface);
        okBtn.setTypeface(primaryTypeface);

        if (message.equalsIgnoreCase("AlreadyAsked"))
            ratehint.setText(R.string.already_asked_que);
        else
            ratehint.setText(R.string.thankys);

        // The OK button and the close icon both cancel the dialog stored in the field.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });


        dialog.show();
    }

    /**
     * Lets the host react after a question has been tagged successfully.
     */
    public interface QuestionTagListner {
        void onQuestionTagged();
    }

    /**
     * Looks up the row's three text views once per inflated row so recycled rows reuse them.
     */
    private class MyViewHolder {
        TextView questionTitle;
        TextView sameQuestion;
        TextView personName;

        public MyViewHolder(View view) {
            questionTitle = (TextView) view.findViewById(R.id.questionTitle);
            sameQuestion = (TextView) view.findViewById(R.id.samequestion);
            personName = (TextView) view.findViewById(R.id.personname);

        }
    }


}
