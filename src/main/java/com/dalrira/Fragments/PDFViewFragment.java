/*
 * Displays a PDF stored in the app's internal files directory and lets the user rate its topic or
 * ask a question about it. onCreate reads the file name, a numeric position string, the event
 * list, an event ID and the rated flag from the arguments. onActivityCreated picks the event at
 * that position, hides the rate link if it is already rated, and loads the document. The rating
 * dialog's submit POSTs the token, topic ID and rating, and a successful reply marks the event
 * rated in this fragment's list and in EventDetails.eventList.
 */
package com.dalrira.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.dalrira.BaseFragment;
import com.dalrira.AuthFailureError;
import com.dalrira.R;
import com.dalrira.Response;
import com.dalrira.global.AppConstants;
import com.dalrira.global.AppPreference;
import com.dalrira.global.FineApplication;
import com.dalrira.RequestError;
import com.dalrira.ApiRequest;
import com.dalrira.model.EventListData;
import com.dalrira.PageLoadListener;
import com.dalrira.PageChangeListener;
import com.dalrira.util.NetworkManager;
import com.dalrira.util.ValidationUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PDFViewFragment extends BaseFragment {
    String pdfPath;
    public TextView questionText, rateText;
    private String pdfUrl, positionArg;
    private AppPreference preference;
    private Context context;
    private Typeface typeface, secondaryTypeface;
    private Dialog rateDialog;
    private String rating;
    private ArrayList<EventListData> eventList;
    /**
     * Index into eventList; every eventList.get in this class uses it, so it must lie within the
     * list's bounds.
     */
    int position;
    /**
     * Static, so the flag is shared by every instance of this fragment: each onCreate with
     * arguments overwrites it from "IsRated", and a successful rating sets it to true.
     */
    private static boolean rated;
    private String eventId, pdfTitle;

    public PDFViewFragment() {
        // Required empty public constructor
    }

    PDFView pdfView;
    /**
     * Updated by onPageChange and used by the final defaultPage call in loadPdf, so loading again
     * on this same instance starts at the last page shown; it starts at 0.
     */
    Integer currentPage = 0;
    @Override
    public void onResume() {
        super.onResume();
        FineApplication.getInstance().trackScreenView("PDF View | "+pdfTitle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pdfUrl = getArguments().getString("PDFUrl");
            positionArg = getArguments().getString("position");
            eventList = (ArrayList<EventListData>) getArguments().getSerializable("dataSet");
            eventId = getArguments().getString("EventID");
            rated = getArguments().getBoolean("IsRated");
            // The position arrives as a string; for example "3" gives 3, and a missing or
            // non-numeric value makes Integer.parseInt throw NumberFormatException.
            position = Integer.parseInt(positionArg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pdfview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        context = getActivity();
        questionText = (TextView) view.findViewById(R.id.txt_question);
        rateText = (TextView) view.findViewById(R.id.txt_rate_pdf);
        pdfView = (PDFView) view.findViewById(R.id.pdfView);
        pdfView.setVisibility(View.VISIBLE);

        typeface = AppConstants.getTypeface(context, AppConstants.FONT_PRIMARY);
        secondaryTypeface = AppConstants.getTypeface(context, AppConstants.FONT_SECONDARY);

        preference = AppPreference.getInstance(context);

        questionText.setTypeface(typeface);
        rateText.setTypeface(typeface);
        // Parsed again from positionArg, giving the same value as in onCreate; positionArg is set
        // only when arguments exist, so without them parseInt receives null and throws.
        position = Integer.parseInt(positionArg);

        // The title is kept for the screen-tracking label used in onResume.
        pdfTitle = eventList.get(position).getTitle();

        // The rate link shows only while the event is unrated.
        if (rated) {
            rateText.setVisibility(View.GONE);
        } else {
            rateText.setVisibility(View.VISIBLE);
        }
        pdfPath = pdfUrl;
        loadPdf(pdfUrl);

        rateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both links need a network; offline, each shows the same check-your-connection
                // message instead.
                if (NetworkManager.isNetworkAvailable(context)) {
                    showRateDialog(position);
                }else {
                    AppConstants.showMessage(context,context.getString(R.string.please_check_your_network_connection));
                }
            }
        });
        questionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkManager.isNetworkAvailable(context)) {
                    // The question screen receives only the current event's topic ID.
                    BaseFragment fragment = new HaveQuestionToAsk();
                    Bundle bundle = new Bundle();
                    bundle.putString("topicID", eventList.get(position).getTopicId());
                    fragment.setArguments(bundle);
                    getActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.container_body, fragment)
                            .commit();

                }else {
                    AppConstants.showMessage(context,context.getString(R.string.please_check_your_network_connection));
                }
            }
        });
    }


    /**
     * url is a path relative to the app's private files directory, not a web address: for url
     * "docs/a.pdf" the file opened is docs/a.pdf under getFilesDir().
     */
    private void loadPdf(String url) {

        pdfPath = url;

        File imgFile = new File(getActivity().getFilesDir(), url);

        Uri uri = Uri.fromFile(imgFile);

        // The options take effect when load() runs. defaultPage is set three times and the last
        // call, with currentPage, is the one in force; pages swipe horizontally with 10 units of
        // spacing between them.
        pdfView.fromUri(uri).defaultPage(currentPage).enableSwipe(true).enableDoubletap(true).
                defaultPage(1).onLoad(new PageLoadListener() {
            @Override
            public void onLoadComplete(int pageCount) {
                // Once the document is loaded, its table of contents is walked by loadBookmarks,
                // starting with the indent "-".
                pdfView.getDocumentMeta();
                loadBookmarks(pdfView.getTableOfContents(), "-");
            }
        })
                .onPageChange(new PageChangeListener() {
                    @Override
                    public void onPageChanged(int currentPage, int totalPages) {
                        // Stores the page number on the fragment so a later load can start there.
                        PDFViewFragment.this.currentPage = currentPage;
                    }
                })
                .password(null)
                .defaultPage(currentPage)
                .swipeHorizontal(true)
                .spacing(10)
                .load();
    }


    /**
     * Visits bookmarks depth-first, recursing only into items that have children and adding one
     * dash per level: "-" at the top, "--" for their children.
     */
    public void loadBookmarks(List<PdfDocument.Bookmark> bookmarks, String ident) {
        for (PdfDocument.Bookmark item : bookmarks) {
            if (item.hasChildren()) {
                loadBookmarks(item.getChildren(), ident + "-");
            }
        }
    }

    public interface OnFragmentInteractionListener {
    }

    /**
     * Builds the rating dialog for the event at position. The bar starts at the event's stored
     * rating, parsed with Float.valueOf, so a null or non-numeric rating string throws before the
     * dialog shows.
     */
    private void showRateDialog(final int position) {
        rateDialog = new Dialog(context);
        rateDialog.setContentView(R.layout.rate_dialog);
        rateDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // Copying the window's current attributes before overriding the size keeps its other
        // settings, and makes the dialog span the screen width while fitting its content height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = rateDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        ImageView dialogClose = (ImageView) rateDialog
                .findViewById(R.id.dialogclose);
        final RatingBar ratingBar = (RatingBar) rateDialog
                .findViewById(R.id.ratebar);
        TextView titletxt = (TextView) rateDialog.findViewById(R.id.title);
        TextView ratetxt = (TextView) rateDialog.findViewById(R.id.ratehint);
        TextView submit = (TextView) rateDialog.findViewById(R.id.submit);

        titletxt.setTypeface(typeface);
        ratetxt.setTypeface(typeface);
        submit.setTypeface(typeface);

        ratingBar.setRating(Float.valueOf(eventList.get(position).getRating()));
        // The preset rating is the one sent until the bar changes; none when it shows no stars.
        rating = ratingBar.getRating() > 0 ? String.valueOf(ratingBar.getRating()) : null;

        ratingBar
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar arg0, float arg1,
                                                boolean arg2) {
                        // JSONObject.put with a null rating removes the key, so an untouched bar
                        // with no stars sends a body with no "Rating".
                        rating = String.valueOf(ratingBar.getRating());
                    }
                });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, submit does nothing and leaves the dialog open.
                if (NetworkManager.isNetworkAvailable(  context)) {
                    String token = preference.getString("Token", "");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("Token", token);
                        jsonObject.put("TopicID", eventList.get(position).getTopicId());
                        jsonObject.put("Rating", rating);
                    } catch (JSONException e) {
                    }
                    // The rating is also passed separately so the success path can store that same
                    // value in the event lists.
                    submitRating(jsonObject.toString(), position, rating);
                }
            }
        });
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
            }
        });
        rateDialog.show();
    }
    /**
     * POSTs the rating body to the PDFRating endpoint while the progress dialog shows; the
     * response and error paths dismiss the progress dialog first.
     */
    private void submitRating(final String requestQueue, final int position, final String rating) {
        handler.sendMessage(handler.obtainMessage(1));
        ApiRequest request = new ApiRequest(Request.Method.POST, "https://api.example/api_v_1/PDFRating", new Response.ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                handler.sendMessage(handler.obtainMessage(2));
                // A null or empty response leaves the rating dialog open and shows nothing.
                if (response != null) {
                    int len = response.length();
                    try {
                        if (len > 0) {
                            JSONObject data = new JSONObject(response);
                            String message = ValidationUtils.formatMessage(data.getString("message"));
                            String status = data.getString("status");
                            String success = data.getString("success");
                            // Only a "true" success changes state, yet any reply that parses,
                            // success or not, closes the rating dialog and shows the server
                            // message.
                            if (success.equalsIgnoreCase("true")) {
                                rated = true;
                                if (eventList.get(position).getTitle() != null && eventList.get(position).getTitle().length() > 0){
                                    FineApplication.getInstance().trackScreenView("Rate PDF | "+eventList.get(position).getTitle());
                                }
                                else FineApplication.getInstance().trackScreenView("Rate PDF");
                                // The same EventListData object is updated and stored at position
                                // in both this fragment's list and EventDetails.eventList, so both
                                // lists hold the new rating and rated flag.
                                EventListData eventData = eventList.get(position);
                                eventData.setRating(rating);
                                eventData.setRated(true);
                                eventList.set(position, eventData);
                                EventDetails.eventList.set(position, eventData);
                                rateText.setVisibility(View.GONE);
                            }
                            rateDialog.dismiss();
                            AppConstants.showMessage(context, message);
                        }

                    } catch (JSONException e) {
                        // A reply that is not JSON, or lacks message, status or success, shows a
                        // generic error and keeps the rating dialog open.
                        AppConstants.showMessage(context, context.getString(R.string.something_went_wrong));
                    }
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
                return requestQueue.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Clears every entry in the queue's cache before this request is queued, not only entries
        // for this URL.
        FineApplication.getInstance().getRequestQueue().getCache().clear();
        FineApplication.getInstance().addToRequestQueue(request, "");
    }
    /**
     * Message 1 creates and shows a transparent progress dialog, and message 2 dismisses the one
     * held here. The handler is declared after the methods that use it, but field initializers run
     * when the fragment is constructed, before any lifecycle method can send a message.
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
}
