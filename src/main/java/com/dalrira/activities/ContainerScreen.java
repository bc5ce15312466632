/*
 * Hosts one fragment at a time under a custom toolbar, choosing the first fragment from intent
 * extras and keeping the toolbar title in step with the back stack. onCreate reads the extras,
 * wires the back icon, then either opens HaveQuestionToAsk or maps the "comingfrom" extra to a
 * menuTitles index handed to showFragment. Every transaction here goes on the back stack, so
 * onBackStackChanged finishes the activity once the stack empties and otherwise retitles the
 * toolbar from the visible fragment's type. onResume reloads the toolbar profile picture each time
 * the screen returns.
 */
package com.dalrira.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.Fragments.EventDetails;
import com.dalrira.Fragments.EventsList;
import com.dalrira.Fragments.HaveQuestionToAsk;
import com.dalrira.Fragments.MyProfile;
import com.dalrira.Fragments.MyQuestion;
import com.dalrira.Fragments.NewsDetailFragment;
import com.dalrira.Fragments.NewsList;
import com.dalrira.Fragments.PDFViewFragment;
import com.dalrira.Fragments.SurveyList;
import com.dalrira.Fragments.WebViewFragment;
import com.dalrira.R;
import com.dalrira.BaseFragment;
import com.dalrira.FragmentManager;
import com.dalrira.global.AppConstants;
import com.dalrira.global.AppPreference;
import com.dalrira.global.FineApplication;
import com.dalrira.RequestError;
import com.dalrira.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class ContainerScreen extends AppCompatActivity implements FragmentManager.BackStackListener {
    Typeface typeface;

    /**
     * Order matters: each index is a case label in showFragment and the entry doubles as the
     * toolbar title, e.g. "News" at index 3 opens NewsList titled "News"; reordering or inserting
     * entries remaps every screen.
     */
    String[] menuTitles = {"Past Events", "Current Event", "Surveys", "News", "My Questions", "My Profile", "Privacy Policy", "Disclaimer", "Terms & Conditions", "Future Events"};
    private Context context;
    private Toolbar toolbar;
    /**
     * Written by onCreate, showFragment and onBackStackChanged, whichever ran last wins.
     */
    public TextView titleView;
    private CircleImageView profilePic;
    // Shows and dismisses the progress dialog
    Handler messageHandler = new Handler() {
        // Message identifiers
        static final int SHOW_PROGRESS = 1;
        static final int DISMISS_PROGRESS = 2;
        // Holds the dialog from the latest SHOW_PROGRESS; DISMISS_PROGRESS dismisses that same
        // instance, so show and dismiss messages are expected to arrive in pairs, show first.
        Dialog progressDialog;

        public void handleMessage(Message inputMessage) {
            switch (inputMessage.what) {
                case SHOW_PROGRESS:
                    // Uses the context field assigned in onCreate, so a show message must be
                    // handled after onCreate has run.
                    progressDialog = new Dialog(context);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.progressview);
                    progressDialog
                            .getWindow()
                            .setBackgroundDrawableResource(
                                    android.R.color.transparent);
                    progressDialog.show();
                    break;
                case DISMISS_PROGRESS:
                    progressDialog.dismiss();
                    break;
            }
        }
    };
    /**
     * Overwritten in onCreate by getStringExtra, which yields null when the extra is absent; both
     * values are only forwarded to EventDetails by showFragment.
     */
    private String resultText = "";
    private String eventName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_screen);
        context = this;
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Null when the extra is missing; the menu loop below calls equalsIgnoreCase on it, so any
        // launch without frag set to "fragmentB" must supply it.
        String comingFrom = (getIntent().getStringExtra("comingfrom"));
        eventName = (getIntent().getStringExtra("event_name"));
        resultText = (getIntent().getStringExtra("result"));
        boolean outside = getIntent().getBooleanExtra("outside", false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        profilePic = (CircleImageView) toolbar.findViewById(R.id.profile_pic);

        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The "outside" extra hides the profile picture; it defaults to visible.
        if (outside) {
            profilePic.setVisibility(View.GONE);
        } else {
            profilePic.setVisibility(View.VISIBLE);
        }
        toolbar.setTitle("");
        ImageView backIcon = (ImageView) toolbar.findViewById(R.id.back_icon);
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);

        typeface = AppConstants.getTypeface(this, AppConstants.TITLE_FONT);
        titleView.setTypeface(typeface);
        setSupportActionBar(toolbar);
        // Removes the toolbar's own navigation icon, leaving backIcon as the only back control in
        // the bar.
        toolbar.setNavigationIcon(null);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping the final entry fires onBackStackChanged with a count of zero, which
                // finishes the activity; the finish() branch covers the case where no fragment was
                // ever pushed.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
            }
        });

        // The loop index is what showFragment switches on, so the "comingfrom" extra must match a
        // menuTitles entry (case ignored); if none matches, no fragment is shown.
        // PdfViewActivity's question link sends "frag" and "topicID" instead of "comingfrom".
        if ("fragmentB".equals(getIntent().getStringExtra("frag"))) {
            BaseFragment questions = new HaveQuestionToAsk();
            Bundle bundle = new Bundle();
            bundle.putString("topicID", getIntent().getStringExtra("topicID"));
            questions.setArguments(bundle);
            titleView.setText(getString(R.string.have_question));
            // Put on the back stack like showFragment's transactions, so backing out of it empties
            // the stack and closes the screen.
            getSupportFragmentManager().beginTransaction().replace(R.id.container_body, questions).addToBackStack("").commit();
        } else
        for (int i = 0; i < menuTitles.length; i++) {
            if (comingFrom.equalsIgnoreCase(menuTitles[i])) {
                showFragment(i);
                break;
            }
        }


    }


    public void loadProfileImage() {
        // Reads the stored "userpic" path, defaulting to an empty string, and asks the
        // application-wide image loader for it.
        String imagePath = AppPreference.getInstance(this).getString("userpic","");
        FineApplication.getInstance().getImageLoader().get(imagePath,
                new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // A response without a bitmap leaves the current picture untouched; only
                        // an error swaps in the placeholder.
                        if (response.getBitmap() != null) {
                            profilePic.setImageBitmap(response.getBitmap());
                        }
                    }

                    @Override
                    public void onErrorResponse(RequestError error) {
                        profilePic.setImageResource(R.drawable.ic_no_image_circle);
                    }


                });


    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets the picture reflect a change made on another screen once
        // the user returns here.
        loadProfileImage();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.container_menu, menu);
        getSupportFragmentManager().findFragmentById(R.id.container_body);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();


        return super.onOptionsItemSelected(item);
    }

    private void showFragment(int position) {
        // fragment stays null only for a position outside 0–9. Callers pass menuTitles indices
        // only.
        BaseFragment fragment = null;
        // Position 9 yields "Future Events" and shares EventsList with position 0; only the
        // EventType argument, set from this title, tells the two lists apart.
        String title = menuTitles[position];
        Bundle bundle;
        switch (position) {
            case 0:
            case 9:
                fragment = new EventsList();
                bundle = new Bundle();
                bundle.putString("EventType", title);
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = new EventDetails();
                bundle = new Bundle();
                // Matches menuTitles[1], so onBackStackChanged restores the same title when this
                // fragment returns to the top.
                bundle.putString("EventType", "Current Event");
                bundle.putString("result", resultText);
                bundle.putString("EventName", eventName);
                fragment.setArguments(bundle);
                break;
            case 2:
                fragment = new SurveyList();
                bundle = new Bundle();
                bundle.putString("comingFrom", "other");
                fragment.setArguments(bundle);

                break;
            case 3:
                fragment = new NewsList();
                // NewsList gets no arguments; its title comes back from R.string.news in
                // onBackStackChanged rather than from a bundle.
                break;
            case 4:
                fragment = new MyQuestion();
                bundle = new Bundle();
                bundle.putString("comingFrom", "mti");
                fragment.setArguments(bundle);

                break;
            case 5:
                fragment = new MyProfile();
                bundle = new Bundle();
                bundle.putString("comingFrom", "Profile");
                fragment.setArguments(bundle);

                break;
            case 6:
                fragment = new WebViewFragment();
                bundle = new Bundle();
                bundle.putString("whattoload", "privacy_policy");
                fragment.setArguments(bundle);
                break;
            case 7:
                fragment = new WebViewFragment();
                bundle = new Bundle();
                bundle.putString("whattoload", "disclaimer");
                fragment.setArguments(bundle);
                break;
            case 8:
                fragment = new WebViewFragment();
                bundle = new Bundle();
                bundle.putString("whattoload", "t_n_c");
                fragment.setArguments(bundle);
                break;
        }

        // Set here because the commit below runs asynchronously and onBackStackChanged fires only
        // after it is applied.
        titleView.setText(title);

        // replace drops the previous fragment's view, but addToBackStack keeps the transaction, so
        // the back icon can restore it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment).addToBackStack("").commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getSupportFragmentManager().findFragmentById(R.id.container_body);

    }

    @Override
    public void onBackStackChanged() {
        // finish() does not return, so the retitling below still runs while the activity is
        // closing.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            finish();

        // Fragment types not matched below, such as SurveyList, MyQuestion, MyProfile or
        // WebViewFragment, keep whatever title was last set.
        BaseFragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
        if (fragment instanceof HaveQuestionToAsk) {
            titleView.setText(getString(R.string.have_question));
        } else if (fragment instanceof EventDetails) {
            if (fragment.getArguments() != null) {
                String type = fragment.getArguments().getString("EventType", "");
                fragment.getArguments().getString("EventName", "");
                // When showFragment built the fragment, EventType is "Current Event", "Past
                // Events" or "Future Events", so popping back restores the right heading.
                titleView.setText(type);
            }
        } else if (fragment instanceof EventsList) {
            if (fragment.getArguments() != null) {
                String type = fragment.getArguments().getString("EventType", "");
                fragment.getArguments().getString("EventName", "");
                titleView.setText(type);
            }
        } else if (fragment instanceof NewsList) {
            titleView.setText(getString(R.string.news));
        } else if (fragment instanceof NewsDetailFragment) {
            titleView.setText(getString(R.string.newsdetails));
        } else if (fragment instanceof PDFViewFragment) {
            // PDF pages show an empty title rather than the previous fragment's.
            titleView.setText("");

        }
    }
}
