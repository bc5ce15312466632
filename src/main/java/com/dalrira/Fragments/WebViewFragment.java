/*
 * Shows a web page chosen by the fragment's arguments: a fixed terms, privacy or disclaimer page,
 * or otherwise a URL passed in. onActivityCreated reads the arguments and keeps a news title or
 * event name, which onResume reports as the screen name. When offline, a message dialog offers to
 * leave the screen, but the page load is still started. Followed links open in the same view, and
 * the progress bar shows while they load.
 */
package com.dalrira.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrira.ApiRequest;
import com.dalrira.R;
import com.dalrira.BaseFragment;
import com.dalrira.global.AppConstants;
import com.dalrira.global.FineApplication;
import com.dalrira.model.News;
import com.dalrira.util.NetworkManager;

public class WebViewFragment extends BaseFragment {

    private Activity activity;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Empty unless a news item is passed in; when set, it takes priority over eventName in
     * onResume.
     */
    private String newsTitle = "";
    private String eventName = "";
    private Dialog thankYouDialog;
    private Typeface typeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A news title takes priority when both are set; with neither set, no screen view is
        // reported.
        if(newsTitle!=null  && newsTitle.length() > 0) {
            FineApplication.getInstance().trackScreenView( "News Details | " + newsTitle);
        }else if(eventName!=null  && eventName.length() > 0){
            FineApplication.getInstance().trackScreenView( "Past Events Inside Pages | " + eventName);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        // Without arguments, whatToLoad and the URL stay empty, so the load below uses an empty
        // page URL.
        Bundle bundle = getArguments();
        News news = null;
        String whatToLoad = "";
        String urlArgument = "";
        if (bundle != null) {
            news = bundle.getParcelable("news");
            whatToLoad = bundle.getString("whattoload", "");
            urlArgument = bundle.getString("url", "");
            eventName = bundle.getString("EventName", "");
            if (news != null) {
                newsTitle = news.getTitle();
            }
        }

        // The dialog does not end the method, so the web view is still set up and asked to load.
        if (!NetworkManager.isNetworkAvailable(activity)) {
            thankYouDialog = new Dialog(activity);
            thankYouDialog.requestWindowFeature(1);
            thankYouDialog.setContentView(R.layout.thank_you_dialog);
            this.typeface = AppConstants.getTypeface(activity, AppConstants.APP_FONT);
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
            hint.setText(getString(R.string.please_check_your_network_connection));
            TextView finish = (TextView) thankYouDialog.findViewById(R.id.submit);
            title.setTypeface(typeface);
            hint.setTypeface(typeface);
            finish.setTypeface(typeface);

            finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thankYouDialog.dismiss();
                    // Leaving the dialog by either button also pops this fragment off the back
                    // stack.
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

        View rootView = getView();
        webView = (WebView) rootView.findViewById(R.id.webView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        String pageUrl = "";
        // The values t_n_c, privacy_policy and disclaimer pick fixed pages under the API base. Any
        // other value, including an empty one, uses the url argument.
        if (whatToLoad.equals("t_n_c")) {
            pageUrl = "https://api.example/api_v_1/" + AppConstants.TERMS_PAGE;
        } else if (whatToLoad.equals("privacy_policy")) {
            pageUrl = "https://api.example/api_v_1/" + AppConstants.PRIVACY_POLICY_PAGE;
        }else if(whatToLoad.equals("disclaimer")){
            pageUrl = "https://api.example/api_v_1/" + AppConstants.DISCLAIMER_PAGE;
        } else {
            pageUrl = urlArgument;
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                progressBar.setVisibility(android.view.View.VISIBLE);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(android.view.View.GONE);
            }
        });
        // JavaScript stays disabled for every page shown here.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.loadUrl(ApiRequest.route(pageUrl));
    }
}
