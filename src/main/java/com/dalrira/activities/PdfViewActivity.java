/*
 * Shows a PDF stored under the app's files directory, named by the "PDFUrl" extra, with toolbar
 * actions to rate the current topic and to ask a question about it. onCreate reads the extras
 * (event list, position, flags), wires the toolbar and text actions, and then calls loadPdf, which
 * resolves the file and hands it to PDFView with this activity as page-change and load listener.
 * The rate dialog posts the chosen rating through sendRating, which shows and hides a progress
 * dialog through handler messages 1 and 2 and updates the in-memory event entry on success.
 * eventList and position, both taken from the intent, are shared by the rate and question actions.
 */
package com.dalrira.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.dalrira.Fragments.HaveQuestionToAsk;
import com.dalrira.R;
import com.dalrira.BaseFragment;
import com.dalrira.AuthFailureError;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PdfViewActivity extends AppCompatActivity implements PageLoadListener, PageChangeListener {
    PDFView pdfView;
    /**
     * Zero-based page last reported by onPageChanged; loadPdf uses it as the starting page.
     */
    Integer pageNumber = 0;
    private Toolbar toolbar;
    private CircleImageView profilePic;
    String pdfUrl;
    public TextView toolbarTitle;
    /**
     * Index into eventList taken from the "position" extra, 0 when absent; the rate and question
     * actions both use it.
     */
    int position;
    Typeface typeface;
    private AppPreference preferences;
    public TextView questionText, rateText;
    private Typeface regularTypeface, boldTypeface;
    private Dialog rateDialog;
    /**
     * Stays null until the user moves the rating bar. JSONObject.put with a null value removes the
     * key, so submitting without a change sends a body with no Rating field.
     */
    private String rating;
    private ArrayList<EventListData> eventList;
    private String result = "";
    private String eventName = "";
    private String eventId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);

        pdfView = (PDFView) findViewById(R.id.pdfView);
        questionText = (TextView) findViewById(R.id.txt_question);
        rateText = (TextView) findViewById(R.id.txt_rate_pdf);

        // Starts hidden and shows once the PDF has loaded, so a rejected path leaves nothing on
        // screen.
        pdfView.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        intent.getStringExtra("comingfrom");
        eventName = intent.getStringExtra("event_name");
        eventId = intent.getStringExtra("EventID");
        result = intent.getStringExtra("result");

        // When "outside" is true the toolbar profile picture is hidden; when it is absent or false
        // the picture is shown.
        boolean outside = intent.getBooleanExtra("outside", false);
        regularTypeface = AppConstants.getTypeface(getApplicationContext(), AppConstants.FONT_PRIMARY);
        boldTypeface = AppConstants.getTypeface(getApplicationContext(), AppConstants.FONT_SECONDARY);
        preferences = AppPreference.getInstance(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        profilePic = (CircleImageView) toolbar.findViewById(R.id.profile_pic);
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        if (outside) {
            profilePic.setVisibility(View.GONE);
        } else
            profilePic.setVisibility(View.VISIBLE);
        toolbar.setTitle("");
        ImageView back = (ImageView) toolbar.findViewById(R.id.back_icon);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        typeface = AppConstants.getTypeface(this, AppConstants.FONT_PRIMARY);
        toolbarTitle.setTypeface(typeface);

        questionText.setTypeface(typeface);
        rateText.setTypeface(typeface);

        rateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateDialog(position);
            }
        });

        questionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The topic id comes from eventList at position; the same id goes both into the
                // ContainerScreen intent and into the HaveQuestionToAsk arguments.
                Intent i = new Intent(PdfViewActivity.this, ContainerScreen.class);
                i.putExtra("frag", "fragmentB");
                i.putExtra("topicID", eventList.get(position).getTopicId());
                startActivity(i);
                BaseFragment fragm = new HaveQuestionToAsk();
                Bundle b = new Bundle();
                b.putString("topicID", eventList.get(position).getTopicId());
                fragm.setArguments(b);
                getSupportFragmentManager().beginTransaction().addToBackStack("").replace(R.id.container_body, fragm).commit();
            }
        });
        setSupportActionBar(toolbar);

        // With the navigation icon removed, back_icon handles Back: it pops one fragment
        // back-stack entry if there is any, and otherwise finishes the activity.
        toolbar.setNavigationIcon(null);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else
                    finish();
            }
        });

        String pdfFileName = getIntent().getStringExtra("PDFUrl");
        position = getIntent().getIntExtra("position", 0);
        // eventList and position are read here, after the click listeners were attached; they are
        // set before any click can arrive, since onCreate finishes first.
        eventList = (ArrayList<EventListData>) getIntent().getSerializableExtra("dataSet");
        pdfUrl = pdfFileName;
        loadPdf(pdfFileName);

    }

    private void showRateDialog(final int position) {
        rateDialog = new Dialog(this);
        rateDialog.setContentView(R.layout.rate_dialog);
        rateDialog.getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = rateDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        ImageView close = (ImageView) rateDialog.findViewById(R.id.dialogclose);
        RatingBar rateBar = (RatingBar) rateDialog.findViewById(R.id.ratebar);
        TextView title = (TextView) rateDialog.findViewById(R.id.title);
        TextView hint = (TextView) rateDialog.findViewById(R.id.ratehint);
        TextView submit = (TextView) rateDialog.findViewById(R.id.submit);
        title.setTypeface(regularTypeface);
        hint.setTypeface(regularTypeface);
        submit.setTypeface(regularTypeface);

        // The stored rating string is parsed as a float, so "3.5" shows three and a half stars; a
        // non-numeric string throws NumberFormatException.
        rateBar.setRating(Float.valueOf(eventList.get(position).getRating()));
        rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rat, boolean fromUser) {
                // Saved as String.valueOf of the float, so four stars become "4.0".
                rating = String.valueOf(ratingBar.getRating());
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the tap does nothing, and no message is shown.
                if (NetworkManager.isNetworkAvailable(getApplicationContext())) {
                    // The stored token, or "" if none, is sent in the Token field.
                    String userName = preferences.getString("Token", "");
                    JSONObject rateRequest = new JSONObject();
                    try {
                        rateRequest.put("Token", userName);
                        rateRequest.put("TopicID", eventList.get(position).getTopicId());
                        rateRequest.put("Rating", rating);
                    } catch (JSONException e) {
                    }
                    sendRating(rateRequest.toString(), position, rating);
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
            }
        });
        rateDialog.show();
    }

    /**
     * Posts the rating and hides progress on either outcome. On success it tracks a screen view
     * titled by the event's title when there is one, and records rate on the in-memory entry.
     * Whenever a non-empty response parses, the rate dialog is dismissed and the server message is
     * shown, even when success is not "true".
     */
    private void sendRating(final String requestBody, final int position, final String rate) {
        String userPDFRating = "https://app.example/api_v_1/PDFRating";
        handler.sendMessage(handler.obtainMessage(1));
        ApiRequest pdfRatingRequest = new ApiRequest(Request.Method.POST, userPDFRating,
                new Response.ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handler.sendMessage(handler.obtainMessage(2));
                        if (null != response) {
                            int len = response.length();
                            try {
                                if (len > 0) {
                                    JSONObject mainobj = new JSONObject(response);
                                    String message = ValidationUtils.formatMessage(mainobj.getString("message"));
                                    String status = mainobj.getString("status");
                                    String success = mainobj.getString("success");
                                    if (success.equalsIgnoreCase("true")) {
                                        if (eventList.get(position).getTitle() != null && eventList.get(position).getTitle().length() > 0)
                                            FineApplication.getInstance().trackScreenView("Rate PDF | " + eventList.get(position).getTitle());
                                        else
                                            FineApplication.getInstance().trackScreenView("Rate PDF");
                                        // set puts the same object back and returns it, so
                                        // setRating updates the list entry in place; later dialogs
                                        // on this position start from the new value.
                                        eventList.set(position, eventList.get(position)).setRating(rate);
                                    }
                                    rateDialog.dismiss();
                                    AppConstants.showToast(PdfViewActivity.this, message);
                                }
                            } catch (JSONException e) {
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
                return requestBody.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Clears every cached response in the shared queue before posting.
        FineApplication.getInstance().getRequestQueue().getCache().clear();
        FineApplication.getInstance().addToRequestQueue(pdfRatingRequest, "");
    }

    // Message 1 shows the progress dialog, message 2 dismisses it
    Handler handler = new Handler() {
        // Message 1 closes the dialog it kept and keeps a new one. Message 2 requires a preceding
        // 1 because progressDialog starts out null.
        Dialog progressDialog;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    progressDialog = new Dialog(PdfViewActivity.this);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.progressview);
                    progressDialog.getWindow()
                            .setBackgroundDrawableResource(android.R.color.transparent);
                    progressDialog.show();
                    break;
                case 2:
                    progressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Resolves pdfFileName under the app's files directory and returns early if it points outside,
     * leaving pdfView invisible. Otherwise it loads the file with this activity as page-change and
     * load listener.
     */
    private void loadPdf(String pdfFileName) {
        pdfUrl = pdfFileName;
        File filesDir = getApplicationContext().getFilesDir();
        File pdfFile = new File(filesDir, pdfFileName);
        if (!isInsideDirectory(filesDir, pdfFile)) {
            return;
        }
        Uri path1 = Uri.fromFile(pdfFile);
        // defaultPage and swipeHorizontal are set twice; the later calls override the earlier
        // ones, so paging is horizontal and starts at pageNumber, which is 0 on first load.
        pdfView.fromUri(path1)
                .enableSwipe(true)
                .enableDoubletap(true)
                .defaultPage(0)
                .swipeHorizontal(false)
                .password(null)
                .defaultPage(pageNumber.intValue())
                .onPageChange(PdfViewActivity.this)
                .swipeHorizontal(true)
                .onLoad(PdfViewActivity.this)
                .load();

    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first. With base /data/files,
     * the name "../x" resolves to /data/x and is rejected. The added separator also rejects
     * /data/files2/x, and a name that resolves to the base directory itself.
     */
    private static boolean isInsideDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // If a path cannot be canonicalized, the file is treated as outside the directory and
            // the PDF is not loaded.
            return false;
        }
    }


    @Override
    public void onPageChanged(int page, int pageCount) {
        // page is zero-based while the title is one-based: page 0 of 12 gives "name 1 / 12", where
        // name is pdfUrl.
        pageNumber = page;
        setTitle(String.format("%s %s / %s", pdfUrl, page + 1, pageCount));
    }

    @Override
    public void onLoadComplete(int nbPages) {
        // Shown only here, so the view stays hidden until the document has loaded.
        pdfView.setVisibility(View.VISIBLE);
        pdfView.getDocumentMeta();
        printBookmarksTree(pdfView.getTableOfContents(), "-");
    }

    /**
     * Walks the bookmark tree depth-first, adding one dash to sep for each level; it reads only
     * whether each node has children and visits those children.
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> treeNodes, String sep) {
        for (PdfDocument.Bookmark bookmark : treeNodes) {
            if (bookmark.hasChildren()) {
                printBookmarksTree(bookmark.getChildren(), sep + "-");
            }
        }

    }

}
