/*
 * Binds a list of EventListData talks into RecyclerView rows and handles viewing or downloading
 * each talk's PDF; what a row shows depends on the eventType string. For "Current Event" rows,
 * onBindViewHolder builds a "Download PDF" or "View PDF" link, and a MyClickableHash span sits on
 * its action word. Tapping that word does one of three things: it asks for storage permission
 * through detailsFragment, it downloads the PDF through downloadPdf and requestPdfDownload, or it
 * opens PDFViewFragment once the talk has started. A download posts the token and topic id, writes
 * the Base64-decoded PDF into the app's files directory, records it in StudentRepo and rebinds
 * every row. Taps on the speaker name or the topic open a speaker dialog or a web page.
 */
package com.dalrira.adapter;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.dalrira.BaseActivity;
import com.dalrira.BaseFragment;
import com.dalrira.ColorHelper;
import com.dalrira.AuthFailureError;
import com.dalrira.R;
import com.dalrira.Response;
import com.dalrira.Fragments.EventDetails;
import com.dalrira.Fragments.PDFViewFragment;
import com.dalrira.Fragments.WebViewFragment;
import com.dalrira.global.AppConstants;
import com.dalrira.global.AppPreference;
import com.dalrira.global.FineApplication;
import com.dalrira.RequestError;
import com.dalrira.ApiRequest;
import com.dalrira.ImageLoader2;
import com.dalrira.CacheStrategy;
import com.dalrira.model.EventListData;
import com.dalrira.model.Student;
import com.dalrira.model.StudentRepo;
import com.dalrira.Transition;
import com.dalrira.ImageTarget;
import com.dalrira.util.NetworkManager;
import com.dalrira.util.ValidationUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the talks of an event and lets the user download or view their PDFs.
 */
public class EventDetailsRecyclerAdapter extends RecyclerView.Adapter<EventDetailsRecyclerAdapter.MyViewHolder> implements View.OnClickListener {

    BaseActivity activity;
    LayoutInflater inflater;
    ArrayList<EventListData> events;
    /**
     * onBindViewHolder reassigns this for every row it binds, so it always refers to the link view
     * of the row bound last, and the download callback writes its new label into that view.
     */
    private TextView pdfLinkView;
    private ImageView photoView;
    private Dialog dialog;
    /**
     * The word inside buttonLabel that gets the click, colour and underline spans: "Download" or
     * "View".
     */
    private String actionText;
    /**
     * Built as the formatted event date, then ", ", then the start time; it is shared by the bind
     * code and the "wait for PDF" toast in the click handler.
     */
    private String timeRange;
    private Typeface secondaryTypeface, primaryTypeface;
    private AppPreference preferences;
    private View headerView;
    private static String TAG = "EventDetailAdapter";
    String eventType;
    SpannableString clickableText;
    private String buttonLabel;
    /**
     * Message what 1 creates and shows a new untitled progress dialog with a transparent
     * background; what 2 dismisses the dialog created last. Message 1 therefore has to be sent
     * before 2, and requestPdfDownload sends them in that order around its request.
     */
    Handler progressHandler = new Handler() {
        // Holds only the most recent dialog from message 1, so a second 1 sent before a 2 replaces
        // the reference to the earlier dialog.
        Dialog progressDialog;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    progressDialog = new Dialog(activity);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.progressview);
                    progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    progressDialog.show();
                    break;
                }
                case 2: {
                    progressDialog.dismiss();
                    break;
                }
            }
        }
    };
    /**
     * Stays -1 until a PDF link is tapped; retryPendingDownload downloads this position once
     * permission has been handled.
     */
    private int pendingPosition = -1;
    /**
     * Prefix of the stored file name: topic id "42" is saved as "sample42.pdf".
     */
    private String samplePrefix = "sample";
    /**
     * Holds records of downloaded PDFs keyed by topic id. hasStudent decides whether a row offers
     * Download or View, and getPdfById gives the stored file location.
     */
    private StudentRepo studentRepo = null;
    /**
     * Permission requests go through this fragment, so the permission result is delivered to it
     * and not to the adapter.
     */
    private EventDetails detailsFragment;

    /**
     * Clickable span on the action word of a row's PDF link; it keeps the adapter position of the
     * row it was created for.
     */
    private class MyClickableHash extends ClickableSpan {
        int position;

        MyClickableHash(int position) {
            this.position = position;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // ClickableSpan's default drawing is kept (link colour), but its own underline is
            // turned off; the visible underline comes from the separate UnderlineSpan added with
            // this span.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            String topicID = events.get(position).getTopicId();
            // The position is remembered before the permission check so that a later
            // retryPendingDownload(true) can download the same talk.
            pendingPosition = position;
            // Download the PDF if it is not stored yet, otherwise open it once the talk has started
            if (!studentRepo.hasStudent(topicID)) {
                if (!hasStoragePermission()) {
                    // Request code 108 goes with the fragment's permission request; no download
                    // starts here.
                    detailsFragment.requestPermissions(AppConstants.STORAGE_PERMISSIONS, 108);
                } else {
                    downloadPdf(position);
                }
            } else {
                // The analytics label includes the topic only when it is non-null and non-empty;
                // otherwise the bare "View PDF" is tracked.
                if (events.get(position).getTopic() != null && events.get(position).getTopic().length() > 0) {
                    FineApplication.getInstance().trackEvent("View PDF | " + events.get(position).getTopic());
                } else {
                    FineApplication.getInstance().trackEvent("View PDF");
                }
                // A stored PDF opens only after the talk's start date and time; before that the
                // user sees a toast ending in, for example, "<date>, 10:00."
                if (AppConstants.isEventStarted(events.get(position).getStartTime(), events.get(position).getEventDate())) {
                    openPdfFragment(topicID, position);
                } else {
                    timeRange = AppConstants.formatDate(events.get(position).getEventDate()) + ", " + events.get(position).getStartTime();
                    AppConstants.showToast(activity, activity.getString(R.string.wait_for_pdf) + " " + timeRange + ".");
                }
            }
        }
    }

    /**
     * Keeps the caller's list reference, resolves both typefaces once, and creates a single
     * StudentRepo that bind and click code share.
     */
    public EventDetailsRecyclerAdapter(BaseActivity activity, String eventType, ArrayList<EventListData> events, View headerView, EventDetails eventDetails) {
        super();
        this.events = events;
        this.activity = activity;
        this.eventType = eventType;
        this.detailsFragment = eventDetails;
        this.inflater = LayoutInflater.from(activity);
        this.primaryTypeface = AppConstants.getTypeface(activity, AppConstants.FONT_PRIMARY);
        this.secondaryTypeface = AppConstants.getTypeface(activity, AppConstants.FONT_SECONDARY);
        this.preferences = AppPreference.getInstance(activity);
        this.headerView = headerView;
        this.studentRepo = new StudentRepo(activity);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView, not the inflater, adds the row to the parent
        // while the parent's layout params still apply.
        View inflater = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_details_row_item, parent, false);
        return new MyViewHolder(inflater);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final TextView eventName = holder.eventNameView;
        final TextView speakerName = holder.speakerNameView;
        final TextView timeSlotTitle = holder.timeSlotLabel;
        final TextView timeSlot = holder.timeSlotValue;
        final TextView speakerTopic = holder.speakerTopicView;
        pdfLinkView = holder.pdfUrlView;
        photoView = holder.photoView;
        timeSlot.setTypeface(primaryTypeface);
        eventName.setTypeface(primaryTypeface);
        eventName.setTypeface(primaryTypeface);
        speakerName.setTypeface(primaryTypeface);
        speakerTopic.setTypeface(primaryTypeface);
        pdfLinkView.setTypeface(primaryTypeface);
        // Each tag stores the row's position at bind time, and onClick reads it back to find the
        // matching event.
        eventName.setTag(position);
        speakerName.setTag(position);
        speakerTopic.setTag(position);
        pdfLinkView.setTag(position);
        speakerName.setOnClickListener(this);
        speakerTopic.setOnClickListener(this);
        pdfLinkView.setOnClickListener(this);

        // eventType is compared ignoring case. For any value other than the three handled here, no
        // text is set and only the photo below is loaded.
        if(eventType.equalsIgnoreCase("Future Events"))
        {
            eventName.setText(events.get(position).getEventName());
            speakerName.setText(events.get(position).getSpeakerName());
            speakerTopic.setText(events.get(position).getTopic());
            // Future rows keep the time slot views visible but set no time text, and they hide the
            // PDF link.
            pdfLinkView.setVisibility(View.GONE);
        }
        else if(eventType.equalsIgnoreCase("Past Events")) {
            eventName.setText(events.get(position).getEventName());
            speakerName.setText(events.get(position).getSpeakerName());
            speakerTopic.setText(events.get(position).getTopic());
            pdfLinkView.setVisibility(View.GONE);
            // Past rows hide the PDF link and both time slot views.
            timeSlotTitle.setVisibility(View.GONE);
            timeSlot.setVisibility(View.GONE);
        }
        else  if(eventType.equalsIgnoreCase("Current Event")) {
            eventName.setText(events.get(position).getEventName());
            speakerName.setText(events.get(position).getSpeakerName());
            speakerTopic.setText(events.get(position).getTopic());
            timeRange = AppConstants.formatDate(events.get(position).getEventDate()) + ", " + events.get(position).getStartTime();
            // Shows, for example, "<date>, 10:00 to 11:30": timeRange plus the end time.
            timeSlot.setText(timeRange + " to " + events.get(position).getEndTime());
            String topicID = events.get(position).getTopicId();
            // A row with no stored record for its topic offers a download; otherwise it offers
            // viewing.
            if (!studentRepo.hasStudent(topicID)) {
                buttonLabel = "Download PDF";
                actionText = "Download";
            } else {
                buttonLabel = "View PDF";
                actionText = "View";
            }
            clickableText = new SpannableString(buttonLabel);
            // The span range is found with indexOf, so only the action word is clickable:
            // "Download PDF" spans characters 0 to 8 and "View PDF" spans 0 to 4, while " PDF"
            // stays plain text.
            clickableText.setSpan(new MyClickableHash(position), buttonLabel.indexOf(actionText), buttonLabel.indexOf(actionText) + actionText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            clickableText.setSpan(new ForegroundColorSpan(ColorHelper.getColor(activity, R.color.click_)), buttonLabel.indexOf(actionText), buttonLabel.indexOf(actionText) + actionText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            clickableText.setSpan(new UnderlineSpan(), buttonLabel.indexOf(actionText), buttonLabel.indexOf(actionText) + actionText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pdfLinkView.setText(clickableText);
            // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan.
            pdfLinkView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Runs for every eventType. A half-size thumbnail shows first, and the same square
        // placeholder covers both loading and failure.
        ImageLoader2.with(activity).load(events.get(position).getImageUrl()).centerCrop().placeholder(R.drawable.ic_no_image_square).error(R.drawable.ic_no_image_square).thumbnail(0.5f).diskCacheStrategy(CacheStrategy.ALL).into(photoView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textspeaker_name) {
            showSpeakerDialog((Integer) v.getTag());
        } else if (v.getId() == R.id.textSpeakertopic) {
            int position = (Integer) v.getTag();
            // The topic opens only if its URL is non-empty and contains "http"; any "https" URL
            // already passes the first contains check.
            if (events.get(position).getTopicUrl() != null && events.get(position).getTopicUrl().length() > 0 && (events.get(position).getTopicUrl().contains("http") || events.get(position).getTopicUrl().contains("https"))) {
                Bundle bundle = new Bundle();
                bundle.putString("url", events.get(position).getTopicUrl());
                WebViewFragment fragment = new WebViewFragment();
                fragment.setArguments(bundle);
                // The web view replaces the main container and goes on the back stack, so Back
                // returns to this list.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container_body, fragment).addToBackStack("").commit();
            }
        } else if (v.getId() == R.id.textspeakerPdfUrl) {

        }
    }

    private void downloadPdf(int position) {
        // Builds the body {"Token": ..., "TopicID": ...}; the token falls back to an empty string
        // when no preference is saved.
        String topicId = events.get(position).getTopicId();
        JSONObject reqObj = new JSONObject();
        String token = preferences.getString("Token", "");
        try {
            reqObj.put("Token", token);
            reqObj.put("TopicID", topicId);
        } catch (JSONException e) {

        }
        // When there is no network, only a toast is shown and no request is queued.
        if (NetworkManager.isNetworkAvailable(activity)) {
            requestPdfDownload(reqObj.toString(), topicId, position);
        } else {
            AppConstants.showToast(activity, activity.getString(R.string.please_check_your_network_connection));
        }
    }

    private boolean hasStoragePermission() {
        // Only read access to external storage is checked.
        return (isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    private boolean isPermissionGranted(String perm) {
        // On API 22 (LOLLIPOP_MR1) and below, permissions are granted at install time, so the
        // method returns true without a runtime check.
        return (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || ColorHelper.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Receives a topic id in the EventID parameter. The whole events list goes to the fragment,
     * together with the row position as a string, the stored file location and the rating flag.
     */
    private void openPdfFragment(String EventID, int position) {
        String fileLocation = studentRepo.getPdfById(EventID);
        BaseFragment fragment = new PDFViewFragment();
        Bundle args = new Bundle();
        args.putSerializable("dataSet", events);
        args.putString("position", String.valueOf(position));
        args.putString("PDFUrl", fileLocation);
        args.putString("EventID", EventID);
        args.putBoolean("IsRated", events.get(position).isRated());
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .addToBackStack("").replace(R.id.container_body, fragment).commit();
    }

    private void requestPdfDownload(final String jsonData, final String topicId, final int position) {
        // Shows the progress dialog; both the success and the error listener send message 2 to
        // close it.
        progressHandler.sendMessage(progressHandler.obtainMessage(1));
        // 1 = POST
        ApiRequest apiRequest = new ApiRequest(Request.Method.POST, "https://events.example/api_v_1/DownloadPDF", new Response.ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so it also closes when the JSON turns
                // out to be malformed.
                progressHandler.sendMessage(progressHandler.obtainMessage(2));
                try {
                    JSONObject resObj = new JSONObject(response);
                    String status = resObj.getString("status");
                    String success = resObj.getString("success");
                    String message = ValidationUtils.formatMessage(resObj.getString("message"));
                    // success is compared as a string ignoring case; any other value shows the
                    // server's formatted message.
                    if (success.equalsIgnoreCase("true")) {
                        if (events.get(position).getTopic() != null && events.get(position).getTopic().length() > 0) {
                            FineApplication.getInstance().trackEvent("Download PDF | " + events.get(position).getTopic());
                        } else {
                            FineApplication.getInstance().trackEvent("Download PDF");
                        }
                        JSONObject data = resObj.getJSONObject("userdata");
                        String encodedFileData = data.getString("pdfdata");
                        // An empty pdfdata string is reported as "No PDF found", and nothing is
                        // written or recorded.
                        if (!encodedFileData.isEmpty() && encodedFileData.length() > 0) {
                            // The file goes into the app's internal files directory, for example
                            // <filesDir>/sample42.pdf for topic 42.
                            File pdfFile = new File((activity.getFilesDir().getPath() + File.separator + samplePrefix + topicId + ".pdf"));
                            byte[] base64Byte = Base64.decode(encodedFileData, Base64.DEFAULT);
                            // false truncates any earlier file for the topic. try-with-resources
                            // closes the stream, and either failure returns before a record is
                            // inserted.
                            try (FileOutputStream fos = new FileOutputStream(pdfFile, false)) {
                                fos.write(base64Byte);
                                fos.flush();
                            } catch (FileNotFoundException e) {
                                AppConstants.showToast(activity, activity.getString(R.string.something_went_wrong));
                                return;
                            } catch (IOException e) {
                                AppConstants.showToast(activity, activity.getString(R.string.something_went_wrong));
                                return;
                            }
                            // A new repository instance shadows the field for the insert and for
                            // the check that follows.
                            StudentRepo studentRepo = new StudentRepo(activity);
                            Student student = new Student();
                            Calendar calendar = Calendar.getInstance(Locale.getDefault());
                            // The download time is stored in epoch milliseconds.
                            student.timestamp = calendar.getTimeInMillis();
                            student.fileName = samplePrefix + topicId + ".pdf";
                            student.filePath = pdfFile.toString();
                            student.topicId = topicId;
                            studentRepo.insert(student);

                            String label;
                            String action;
                            // Checked after the insert, so once the record is visible the link
                            // switches to "View PDF".
                            if (!studentRepo.hasStudent(topicId)) {
                                label = "Download PDF";
                                action = "Download";
                            } else {
                                label = "View PDF";
                                action = "View";
                            }
                            clickableText = new SpannableString(label);
                            clickableText.setSpan(new MyClickableHash(position), label.indexOf(action), label.indexOf(action) + action.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            clickableText.setSpan(new ForegroundColorSpan(ColorHelper.getColor(activity, R.color.click_)), label.indexOf(action), label.indexOf(action) + action.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            clickableText.setSpan(new UnderlineSpan(), label.indexOf(action), label.indexOf(action) + action.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Writes to whichever row was bound last. notifyDataSetChanged then
                            // rebinds every visible row, so each row works out its own label from
                            // the repository again.
                            pdfLinkView.setText(clickableText);
                            pdfLinkView.setMovementMethod(LinkMovementMethod.getInstance());
                            notifyDataSetChanged();
                        } else {
                            AppConstants.showToast(activity, "No PDF found");
                        }
                    } else {
                        AppConstants.showToast(activity, message);
                    }
                } catch (JSONException e) {
                    AppConstants.showToast(activity, activity.getString(R.string.something_went_wrong));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {
                // Every request error dismisses the progress dialog and shows the same network
                // message.
                progressHandler.sendMessage(progressHandler.obtainMessage(2));
                AppConstants.showToast(activity, activity.getString(R.string.please_check_your_network_connection));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                return jsonData.getBytes();
            }

            @Override
            public String getBodyContentType() {

                return "application/json; charset=utf-8";
            }
        };
        // The whole request queue cache is cleared before this request is queued.
        FineApplication.getInstance().getRequestQueue().getCache().clear();
        FineApplication.getInstance().addToRequestQueue(apiRequest, " ");
    }

    private void showSpeakerDialog(int position) {
        // Each call builds a new dialog and stores it in the field, and the close button dismisses
        // whatever the field holds.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.speaker_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // Copies the current window attributes, then sets full width and content height.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        ImageView close = (ImageView) dialog.findViewById(R.id.dialogclose);
        final ImageView seminar_icon = (ImageView) dialog.findViewById(R.id.my_prof_img);
        // The bitmap is assigned in the custom target's onResourceReady, after loading finishes.
        ImageLoader2.with(activity).load(events.get(position).getImageUrl()).asBitmap().placeholder(R.drawable.ic_square_no_image).error(R.drawable.ic_square_no_image).thumbnail(0.5f).diskCacheStrategy(CacheStrategy.ALL).into(new ImageTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap drawable, Transition<? super Bitmap> transition) {
                seminar_icon.setImageBitmap(drawable);
            }
        });
        TextView drName = (TextView) dialog.findViewById(R.id.txt_dr_name);
        TextView drDesc = (TextView) dialog.findViewById(R.id.textdesc);
        TextView drDegrees = (TextView) dialog.findViewById(R.id.txt_degrees);
        TextView drAffiliations = (TextView) dialog.findViewById(R.id.txt_affiliations);
        drName.setTypeface(secondaryTypeface);
        drDesc.setTypeface(primaryTypeface);
        drDegrees.setTypeface(primaryTypeface);
        drAffiliations.setTypeface(primaryTypeface);
        // The name gets a "Dr. " prefix, degrees are wrapped in parentheses, and affiliations get
        // an "Affiliations : " label.
        drName.setText("Dr. " + events.get(position).getSpeakerName());
        drDesc.setText(events.get(position).getDescription());
        drDegrees.setText("(" + events.get(position).getDegrees() + ")");
        drAffiliations.setText("Affiliations : " + events.get(position).getAffiliations());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return events.size();
    }


    /**
     * Looks up the row's views once when the row is created, so rebinding a recycled row needs no
     * further findViewById calls.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView timeSlotLabel, timeSlotValue, eventNameView, speakerNameView, speakerTopicView, pdfUrlView;
        ImageView photoView;

        public MyViewHolder(View rowView) {
            super(rowView);
            timeSlotLabel = (TextView) rowView.findViewById(R.id.timeslot);
            timeSlotValue = (TextView) rowView.findViewById(R.id.texttimeslotvalue);
            eventNameView = (TextView) rowView.findViewById(R.id.textEventname);
            speakerNameView = (TextView) rowView.findViewById(R.id.textspeaker_name);
            speakerTopicView = (TextView) rowView.findViewById(R.id.textSpeakertopic);
            pdfUrlView = (TextView) rowView.findViewById(R.id.textspeakerPdfUrl);
            photoView = (ImageView) rowView.findViewById(R.id.person_photo);
        }
    }

    /**
     * b is the outcome of the permission step; when it is true, the download retries for the last
     * tapped row. This needs a prior link tap, because pendingPosition is -1 until then.
     */
    public void retryPendingDownload(boolean b) {
        if (b) {
            downloadPdf(pendingPosition);
        }
    }
}
