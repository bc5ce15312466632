/*
 * Shows the home dashboard, where five icons, an options grid and a drawer list each set
 * selectedMenu and then share one routing scheme. That scheme opens ContainerScreen, shows a
 * survey-done dialog, or loads the current event, either by a POST carrying the stored Token or,
 * offline, from copies kept in preferences. On first launch it asks for storage permission and,
 * once that is granted, schedules a repeating broadcast to MyAlarmReceiver. Each network call
 * sends what 1 to the shared handler to show a progress dialog, and its reply or error sends what
 * 2 to close it. Logout posts the token and, on a successful reply, clears all preferences and
 * returns to LoginScreen.
 */
package com.dalrira.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.dalrira.R;
import com.dalrira.ApiRequest;
import com.dalrira.AuthFailureError;
import com.dalrira.ColorHelper;
import com.dalrira.ImageLoader;
import com.dalrira.RequestError;
import com.dalrira.Response;
import com.dalrira.adapter.HomeAdapter;
import com.dalrira.adapter.NavigationDrawerAdapter;
import com.dalrira.global.AppConstants;
import com.dalrira.global.AppPreference;
import com.dalrira.global.FineApplication;
import com.dalrira.model.NavDrawerItem;
import com.dalrira.service.MyAlarmReceiver;
import com.dalrira.util.NetworkManager;
import com.dalrira.util.ValidationUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Home screen with the options grid and navigation drawer
public class HomeScreen extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Assigned in onCreate before anything reads it. scheduleAlarm and logout both use it, so
     * neither may run before onCreate.
     */
    AppPreference preference;
    /**
     * Replaced by each call to showSurveyDoneDialog. Its buttons dismiss whichever dialog the
     * field holds when clicked.
     */
    private Dialog thankYouDialog;
    /**
     * onItemClick passes positions 5 to 8 on as selectedMenu text unchanged. The last three must
     * match the strings it checks for its network guard.
     */
    String[] menuTitles = {"Past Events", "Current Event", "Surveys", "News", "My Questions", "My Profile",
            "Privacy Policy", "Disclaimer", "Terms & Conditions"};

    /**
     * buildDrawerItems reads this array at the same index as menuTitles, so item i gets title i
     * and icon i.
     */
    int[] menuIcons = {R.drawable.nav_past_event, R.drawable.nav_current_event,
            R.drawable.nav_survey, R.drawable.nav_news, R.drawable.nav_myquestion,
            R.drawable.nav_editprofile, R.drawable.nav_privacy_policy, R.drawable.nav_disclaimer,
            R.drawable.nav_tems_cond};
    /**
     * Set by scheduleAlarm with request code 29. FLAG_UPDATE_CURRENT makes a later call update
     * this same pending intent instead of creating another.
     */
    public PendingIntent alarmIntent;
    /**
     * Fetched in onCreate before the first-run check, which is the first place scheduleAlarm can
     * be called.
     */
    public AlarmManager alarmManager;
    private Typeface typeface;
    /**
     * Each icon uses this activity as its click listener. onClick maps the view id to a menu key.
     */
    private ImageView currentIcon, surveyIcon, newsIcon, questionIcon, pastIcon;
    private TextView drNameText, docNameText;
    /**
     * Menu key read by the routing branches and by openCurrentEvent, which sends it as
     * "comingfrom". It keeps its last value between clicks.
     */
    private String selectedMenu;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    /**
     * The activity itself, set first in onCreate. Messages, dialogs and the handler's progress
     * dialog are all built on it.
     */
    Context context;
    private ImageView profileImage, navPic;
    private NavigationDrawerAdapter drawerAdapter;
    /**
     * Index of the last grid or drawer item picked, reset to -1 in onCreate. Each change is
     * followed by notifyDataSetChanged so the drawer list redraws.
     */
    private int selectedPosition;


    /**
     * Hides the soft keyboard using the window token of the focused view. With no focused view
     * there is no token, so nothing happens.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Public read access. Only the grid and drawer click handlers write this value.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * requestPermissions exists from API 23. It is reached only when hasStoragePermission returns
     * false, which happens only on API 23 and above.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        context = this;

        // A missing network only shows a message. Setup continues so the offline routes, such as
        // the cached current event, still work.
        if (!NetworkManager.isNetworkAvailable(context))
            AppConstants.showMessage(context, "Internet connection not found");

        // Must come before the first-run check below, because scheduleAlarm writes the first-run
        // flag through this field.
        preference = AppPreference.getInstance(context);

        alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

        //Schedule Alarm only first time
        if (!preference.getBoolean("isVeryFirstTimeComing", false)) {
            // The first-run flag is set only inside scheduleAlarm. If permission is refused, the
            // flag stays false and the request is repeated on the next onCreate.
            if (!hasStoragePermission()) {
                // Request code 108 is matched in onRequestPermissionsResult, which schedules the
                // alarm when the permission is granted.
                requestPermissions(AppConstants.PERMISSIONS, 108);
            } else {
                scheduleAlarm();
            }
        }

        //initialize Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ColorHelper.getColor(this, R.color.white));
        toolbar.findViewById(R.id.profile_pic).setVisibility(View.GONE);

        // Drawer header picture. loadUserProfile fills it together with profileImage.
        navPic = (ImageView) findViewById(R.id.nav_pic);

        docNameText = (TextView) findViewById(R.id.doc_name);

        // Walks the whole view tree from the drawer layout, so touching any view that is not an
        // EditText hides the keyboard.
        setupUI(findViewById(R.id.drawerlayout));

        GridLayoutManager mgr = new GridLayoutManager(this, 3);
        mgr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) return 3;
                return 2;
            }
        });

        // Filled by HomeAdapter. Its click positions 0 to 4 map to the five dashboard keys in the
        // listener below.
        GridView mainOptionsGridView = (GridView) findViewById(R.id.main_options);
        (toolbar.findViewById(R.id.back_icon)).setVisibility(View.GONE);
        // The built-in title is blanked so only the custom toolbar_title view shows text.
        toolbar.setTitle("");
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        applyTypeface(title);
        resetTitle();
        title.setText("");
        // Called after the toolbar is configured, so the menu inflated in onCreateOptionsMenu is
        // attached to it.
        setSupportActionBar(toolbar);

        drNameText = (TextView) findViewById(R.id.txt_dr_name);
        profileImage = (ImageView) findViewById(R.id.my_prof_img);

        pastIcon = (ImageView) findViewById(R.id.past);
        currentIcon = (ImageView) findViewById(R.id.current);
        surveyIcon = (ImageView) findViewById(R.id.survey);
        newsIcon = (ImageView) findViewById(R.id.news);
        questionIcon = (ImageView) findViewById(R.id.question);

        pastIcon.setOnClickListener(this);
        currentIcon.setOnClickListener(this);
        surveyIcon.setOnClickListener(this);
        questionIcon.setOnClickListener(this);
        newsIcon.setOnClickListener(this);

        TextView welcome_frstv = (TextView) findViewById(R.id.textwelcome);
        TextView welcome_scndv = (TextView) findViewById(R.id.welcome);
        //Font typeface
        typeface = AppConstants.getTypeface(this, AppConstants.APP_FONT);
        ((TextView) findViewById(R.id.welcome)).setTypeface(typeface);
        ((TextView) findViewById(R.id.nav_welcome)).setTypeface(typeface);
        welcome_scndv.setTypeface(typeface);
        welcome_frstv.setTypeface(typeface);

        drNameText.setTypeface(typeface);
        docNameText.setTypeface(typeface);

        // With no navigation icon, the drawer opens only from the action_menu item handled in
        // onOptionsItemSelected.
        toolbar.setNavigationIcon(null);
        // -1 means no grid or drawer item has been picked yet.
        setSelectedPosition(-1);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        ListView drawerListView = (ListView) findViewById(R.id.drawerListView);
        drawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // One NavDrawerItem per title, all starting unselected.
        drawerAdapter = new NavigationDrawerAdapter(this, buildDrawerItems());
        mainOptionsGridView.setAdapter(new HomeAdapter(HomeScreen.this));

        //set custom gridview onclick listener
        mainOptionsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedPosition(position);
                // The drawer is closed and redrawn before routing, so it is shut when the next
                // screen or dialog appears.
                drawerLayout.closeDrawer(5);
                drawerAdapter.notifyDataSetChanged();

                // Positions 0 to 4 set the five dashboard keys. Any other position leaves
                // selectedMenu at its previous value.
                switch (position) {
                    case 0:
                        selectedMenu = "PAST EVENTS";
                        break;
                    case 1:
                        selectedMenu = "CURRENT EVENT";
                        break;
                    case 2:
                        selectedMenu = "SURVEYS";
                        break;
                    case 3:
                        selectedMenu = "NEWS";
                        break;
                    case 4:
                        selectedMenu = "MY QUESTIONS";
                        break;
                }

                // Surveys need a network. A stored survey_id of "0", which is also the default
                // when none is stored, shows the already-done dialog instead of opening the
                // survey.
                if (selectedMenu.equals("SURVEYS")) {
                    if (NetworkManager.isNetworkAvailable(context)) {
                        String surveyId = AppPreference.getInstance(context).getString("survey_id", "0");
                        if (surveyId.equals("0")) {
                            showSurveyDoneDialog();
                        } else {
                            startActivity(new Intent(context, ContainerScreen.class).putExtra("comingfrom", selectedMenu));
                        }
                    } else {
                        AppConstants.showMessage(context, getString(R.string.please_check_your_network_connection));
                    }

                } else if (selectedMenu.equals("CURRENT EVENT")) {
                    // Online, this posts {"Token": token}; a stored token "abc" gives the body
                    // {"Token":"abc"}. Offline, it opens the array text saved under
                    // offline_currentevent.
                    if (NetworkManager.isNetworkAvailable(context)) {
                        String token = AppPreference.getInstance(context).getString("Token", "");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("Token", token);
                        } catch (JSONException e) {
                        }
                        fetchCurrentEvent(jsonObject.toString(), "Current Event");
                    } else {
                        AppPreference preference = AppPreference.getInstance(context);
                        String result = preference.getString("offline_currentevent");
                        String eventName = preference.getString("offline_currentevent_event_name");
                        openCurrentEvent(result, eventName);
                    }

                } else {
                    // Past events, news and my questions open ContainerScreen here with no network
                    // check. onClick and onItemClick do check the network for my questions.
                    startActivity(new Intent(context, ContainerScreen.class).putExtra("comingfrom", selectedMenu));
                }
            }
        });

        // Drawer clicks go to onItemClick, which covers all nine titles, including the four that
        // the grid lacks.
        drawerListView.setAdapter(drawerAdapter);
        drawerListView.setOnItemClickListener(this);
    }

    //Fetch current event
    private void fetchCurrentEvent(final String json, final String eventName) {
        // what 1 shows the progress dialog. Both listeners below send what 2, so the dialog closes
        // on a reply and on an error.
        handler.sendMessage(handler.obtainMessage(1));
        String url = "https://dalrira.in/api_v_1/CurrentEvent";
        // Posts the JSON text it is given. A success of "true" plus a data array opens that array
        // under the eventname title, which defaults to "". For example,
        // {"success":"true","eventname":"Expo","data":[{}]} opens ContainerScreen titled "Expo".
        ApiRequest jsonObjectRequest = new ApiRequest(Request.Method.POST, url,
                new Response.ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is closed before parsing, so it also closes when parsing
                        // throws.
                        handler.sendMessage(handler.obtainMessage(2));
                        try {
                            // A missing "success" key or a body that is not JSON throws
                            // JSONException, which ends in the no-current-event message.
                            JSONObject obj = new JSONObject(response);
                            String message;
                            String success = obj.getString("success");

                            JSONArray jsonArray = null;
                            String title = "";

                            if (obj.has("eventname"))
                                title = obj.getString("eventname");

                            if (obj.has("data"))
                                jsonArray = obj.getJSONArray("data");

                            // Matched without case, so "TRUE" also counts. Any other value, or
                            // true with no data key, shows the no-current-event message.
                            if (success.equalsIgnoreCase("true")) {
                                if (jsonArray != null) {
                                    // openCurrentEvent shows the same message for an empty array,
                                    // so "data":[] ends like a missing key.
                                    openCurrentEvent(jsonArray.toString(), title);
                                } else {
                                    message = getString(R.string.no_current_event);
                                    AppConstants.showMessage(context, message);
                                }
                            } else {
                                message = getString(R.string.no_current_event);
                                AppConstants.showMessage(context, message);
                            }
                        } catch (JSONException e) {
                            AppConstants.showMessage(context, getString(R.string.no_current_event));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        // An error only closes the progress dialog. No message is shown to the
                        // user.
                        handler.sendMessage(handler.obtainMessage(2));
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBytes uses the platform default charset, which is UTF-8 on Android and
                // matches the declared content type.
                return json.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Clears every cached response in the shared queue, not only this URL's entry, before the
        // request is added.
        FineApplication.getInstance().getRequestQueue().getCache().clear();

        FineApplication.getInstance().addToRequestQueue(jsonObjectRequest, "");
    }

    //Open current event
    private void openCurrentEvent(String result, String eventName) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            if (jsonArray.length() > 0)
                startActivity(new Intent(context, ContainerScreen.class).putExtra("comingfrom", selectedMenu)
                        .putExtra("result", result).putExtra("event_name", eventName));
            else {
                String message = getString(R.string.no_current_event);
                AppConstants.showMessage(context, message);
            }
        } catch (JSONException e) {
        }
    }

    private boolean hasStoragePermission() {
        return isPermissionGranted("android.permission.READ_EXTERNAL_STORAGE");
    }

    private boolean isPermissionGranted(String permissionName) {
        // API 22 and below grant permissions at install, so they always count as granted here. On
        // newer versions a check result of 0 means granted.
        return Build.VERSION.SDK_INT <= 22 || ColorHelper.checkSelfPermission(getApplicationContext(), permissionName) == 0;
    }

    //Schedule the alarm once the storage permission is granted, otherwise ask again
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 108:
                // Only the first result decides, and 0 is the granted value. A refusal asks again
                // at once, until the user grants or asks not to be asked again.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    scheduleAlarm();
                    return;
                } else if (shouldShowRequestPermissionRationale(AppConstants.PERMISSIONS[0])) {
                    requestPermissions(AppConstants.PERMISSIONS, 108);
                    return;
                }
            // A refusal with no rationale falls through to here. No alarm is scheduled and the
            // first-run flag stays false.
            default:
                return;
        }
    }

    //Show survey dialog
    private void showSurveyDoneDialog() {
        // Builds a new dialog on every call. It is full width and content height, with a
        // transparent window background so only the layout's own drawing shows.
        thankYouDialog = new Dialog(context);
        thankYouDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        thankYouDialog.setContentView(R.layout.thank_you_dialog);
        thankYouDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = thankYouDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        ImageView close = (ImageView) thankYouDialog.findViewById(R.id.dialogclose);
        TextView header = (TextView) thankYouDialog.findViewById(R.id.title);
        TextView hint = (TextView) thankYouDialog.findViewById(R.id.ratehint);
        // Only the hint text is replaced, with the already-filled survey message. The header keeps
        // its layout text.
        hint.setText(getString(R.string.already_filled_survey_message));
        TextView submit = (TextView) thankYouDialog.findViewById(R.id.submit);

        header.setTypeface(typeface);
        hint.setTypeface(typeface);
        submit.setTypeface(typeface);

        // Submit and the close icon both just dismiss the dialog. No survey data is sent from
        // here.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thankYouDialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thankYouDialog.dismiss();
            }
        });

        thankYouDialog.show();

    }

    //Load user profile to nav item
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a name or picture changed elsewhere shows up
        // without recreating the activity.
        loadUserProfile();

        FineApplication.getInstance().trackScreenView("Dashboard");
    }

    //Load user profile image
    private void loadUserProfile() {
        AppPreference preference = AppPreference.getInstance(HomeScreen.this);
        String userName = preference.getString("username", "");
        String add = preference.getString("userpic");
        // Both name views get the same "Dr. " prefix. With no stored username they both show just
        // "Dr. ".
        drNameText.setText("Dr. " + userName);
        docNameText.setText("Dr. " + userName);

        // Loads the picture from the "userpic" value. A reply with a null bitmap leaves both views
        // as they are, while an error puts the placeholder image on both.
        FineApplication.getInstance().getImageLoader().get(add, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                if (response.getBitmap() != null) {
                    profileImage.setImageBitmap(response.getBitmap());
                    navPic.setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(RequestError arg0) {
                profileImage.setImageResource(R.drawable.dashboard_no_image);
                navPic.setImageResource(R.drawable.dashboard_no_image);
            }
        });
    }

    private void resetTitle() {

    }

    //Set font style
    private void applyTypeface(TextView title) {
        // Creates a new typeface from the assets font on each call. Only onCreate calls this,
        // once, for the toolbar title.
        title.setTypeface(Typeface.createFromAsset(context.getAssets(), AppConstants.TITLE_FONT));
    }

    //Nav item
    private List<NavDrawerItem> buildDrawerItems() {
        // Returns a new list on each call. The drawer adapter is given this list once, in
        // onCreate.
        List<NavDrawerItem> data = new ArrayList<NavDrawerItem>();

        // menuIcons is indexed by the title's position, so both arrays must keep the same length
        // and order. The icon resource id is stored through setIcon.
        for (int i = 0; i < menuTitles.length; i++) {
            NavDrawerItem item = null;
            item = new NavDrawerItem();
            item.setTitle(menuTitles[i]);
            item.setSelected(false);
            item.setIcon(menuIcons[i]);
            data.add(item);
        }
        return data;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates main_menu, whose action_menu and logout items are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    //Schedule download all pdf into background
    public void scheduleAlarm() {

        // A fixed request code with FLAG_UPDATE_CURRENT yields one pending intent. A later
        // setRepeating with it replaces the earlier alarm instead of adding a second one.
        alarmIntent = PendingIntent.getBroadcast(this, 29,
                new Intent(getApplicationContext(), MyAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        // The first trigger time is now, so the receiver fires right after scheduling.
        calendar.setTimeInMillis(System.currentTimeMillis());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS");
        simpleDateFormat.format(calendar.getTime());

        // The interval 60 * 1000 * 1/2 is evaluated left to right as 60000 / 2 = 30000 ms. The
        // receiver then fires about every 30 seconds, waking the device. Once DownloadedALlPDF is
        // true, no alarm is set.
        if (!preference.getBoolean("DownloadedALlPDF", false)) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), (60 * 1000 * 1/2), alarmIntent);
        }
        // Set even when no alarm was set, so onCreate does not ask for permission or schedule
        // again on later launches.
        preference.putBoolean("isVeryFirstTimeComing", true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int id = item.getItemId();
        boolean val = false;

        if (item != null && item.getItemId() == R.id.action_menu) {

            // action_menu toggles the drawer at gravity 5: it closes it when open and opens it
            // otherwise. The result is true so the press counts as handled.
            if (drawerLayout.isDrawerOpen(5)) {
                drawerLayout.closeDrawer(5);
            } else
                drawerLayout.openDrawer(5);

            val = true;
        } else if (item.getItemId() == R.id.logout) {
            logout();
            val = true;
        } else {
            val = super.onOptionsItemSelected(item);
        }
        return val;

    }

    //Log out: LogoutRequest posts the token, LogoutListener clears the preferences on success
    private void logout() {
        // Both listeners get the activity before the request is queued, because each one calls its
        // handler and the success path also uses its preferences.
        LogoutListener listener = new LogoutListener();
        listener.activity = this;
        LogoutErrorListener errorListener = new LogoutErrorListener();
        errorListener.activity = this;
        LogoutRequest request = new LogoutRequest(listener, errorListener);
        JSONObject body = new JSONObject();
        try {
            // Sends an empty token when none is stored. The server reply decides the outcome
            // either way.
            body.put("Token", preference.getString("Token", ""));
        } catch (JSONException e) {
        }
        request.json = body.toString();
        // Shows the progress dialog. LogoutListener and LogoutErrorListener both send what 2 to
        // close it.
        handler.sendMessage(handler.obtainMessage(1));
        FineApplication.getInstance().addToRequestQueue(request, "");
    }

    /**
     * Recursive. EditText views get no listener, so touching them keeps the keyboard open. The
     * listener returns false, so each touch still reaches the view's own handling.
     */
    public void setupUI(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(HomeScreen.this);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The drawer is closed and redrawn, but selectedPosition is not changed by icon clicks.
        drawerLayout.closeDrawer(5);
        drawerAdapter.notifyDataSetChanged();

        // Maps the clicked icon's id to a menu key. Any other id keeps the previous key.
        switch (v.getId()) {
            case R.id.past:
                selectedMenu = "PAST EVENTS";
                break;
            case R.id.current:
                selectedMenu = "CURRENT EVENT";
                break;
            case R.id.survey:
                selectedMenu = "SURVEYS";
                break;
            case R.id.news:
                selectedMenu = "NEWS";
                break;
            case R.id.question:
                selectedMenu = "MY QUESTIONS";
                break;
            case R.id.profile_view:
                selectedMenu = " ";
                startActivity(new Intent(this, ContainerScreen.class).putExtra("comingfrom", selectedMenu));
                break;
        }

        if (selectedMenu.equals("SURVEYS")) {
            // Same survey rule as the grid: there must be a network, and a survey_id of "0" shows
            // the already-done dialog.
            if (NetworkManager.isNetworkAvailable(context)) {
                String surveyId = AppPreference.getInstance(context).getString("survey_id", "0");
                if (surveyId.equals("0")) {
                    showSurveyDoneDialog();
                } else {
                    startActivity(new Intent(context, ContainerScreen.class).putExtra("comingfrom", selectedMenu));
                }
            } else {
                AppConstants.showMessage(context, getString(R.string.please_check_your_network_connection));
            }

        } else if (selectedMenu.equals("CURRENT EVENT")) {
            if (NetworkManager.isNetworkAvailable(context)) {
                String token = AppPreference.getInstance(context).getString("Token", "");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Token", token);
                } catch (JSONException e) {
                }
                fetchCurrentEvent(jsonObject.toString(), "Current Event");
            } else {
                AppPreference preference = AppPreference.getInstance(context);
                String result = preference.getString("offline_currentevent");
                String eventName = preference.getString("offline_currentevent_event_name");
                openCurrentEvent(result, eventName);
            }

        } else if (selectedMenu.equals("MY QUESTIONS")) {
            // My questions needs a network here. Without one, only a message is shown.
            if (NetworkManager.isNetworkAvailable(context))
                startActivity(new Intent(context, ContainerScreen.class).putExtra("comingfrom", selectedMenu));
            else
                AppConstants.showMessage(context, getString(R.string.please_check_your_network_connection));
        } else {
            startActivity(new Intent(context, ContainerScreen.class).putExtra("comingfrom", selectedMenu));
        }
    }

    //Shows and hides the progress dialog
    Handler handler = new Handler() {
        Dialog progressDialog;

        @Override
        public void handleMessage(Message msg) {
            // Each what 1 closes the dialog it kept and keeps a new one. what 2 dismisses that one,
            // so each 2 must follow a 1.
            if (msg.what == 1) {
                // Dismisses the earlier dialog before replacing the reference, so a second what 1
                // does not leave an unreachable dialog on screen.
                if (progressDialog != null)
                    progressDialog.dismiss();
                progressDialog = new Dialog(context);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView((R.layout.progressview));
                progressDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                progressDialog.show();
            } else if (msg.what == 2) {
                progressDialog.dismiss();
            }
        }
    };

    //Nav item click listener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Drawer positions 0 to 8 follow the order of menuTitles. The first five share the
        // dashboard keys used by the grid and the icons.
        setSelectedPosition(position);
        drawerLayout.closeDrawer(5);
        drawerAdapter.notifyDataSetChanged();

        switch (position) {

            case 0:
                this.selectedMenu = "PAST EVENTS";
                break;

            case 1:
                this.selectedMenu = "CURRENT EVENT";

                break;

            case 2:
                this.selectedMenu = "SURVEYS";
                break;

            case 3:

                this.selectedMenu = "NEWS";
                break;

            case 4:
                this.selectedMenu = "MY QUESTIONS";
                break;

            case 5:
                // Positions 5 to 8 use the title text as the key. For example, 6 gives "Privacy
                // Policy", which takes the network-guarded branch below, while 5 gives "My
                // Profile", which opens ContainerScreen with no check.
                this.selectedMenu = this.menuTitles[5];
                break;

            case 6:
                this.selectedMenu = this.menuTitles[6];
                break;

            case 7:
                this.selectedMenu = this.menuTitles[7];
                break;

            case 8:
                this.selectedMenu = this.menuTitles[8];
                break;
        }
        AppPreference appPreference;
        if (this.selectedMenu.equals("SURVEYS")) {
            if (NetworkManager.isNetworkAvailable(this.context)) {
                String surveyId = AppPreference.getInstance(this.context).getString("survey_id", "0");
                if (surveyId.equals("0")) {
                    showSurveyDoneDialog();
                } else {
                    startActivity(new Intent(this.context, ContainerScreen.class).putExtra("comingfrom", this.selectedMenu));
                }
            } else {
                AppConstants.showMessage(this.context, getString(R.string.please_check_your_network_connection));
            }

        } else if (this.selectedMenu.equals("CURRENT EVENT")) {
            // The offline copy and the token are both read from this one preferences instance.
            appPreference = AppPreference.getInstance(context);
            if (NetworkManager.isNetworkAvailable(context)) {
                String token = appPreference.getString("Token", "");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Token", token);
                } catch (JSONException e) {
                }
                fetchCurrentEvent(jsonObject.toString(), "Current Event");
            } else {
                String result = appPreference.getString("offline_currentevent");
                String eventName = appPreference.getString("offline_currentevent_event_name");
                openCurrentEvent(result, eventName);
            }

        } else if (this.selectedMenu.equals("MY QUESTIONS")) {
            if (NetworkManager.isNetworkAvailable(this.context))
                startActivity(new Intent(this, ContainerScreen.class).putExtra("comingfrom", this.selectedMenu));
            else
                AppConstants.showMessage(this.context, getString(R.string.please_check_your_network_connection));
        } else if (this.selectedMenu.equals("Privacy Policy") || this.selectedMenu.equals("Disclaimer") || this.selectedMenu.equals("Terms & Conditions")) {
            if (NetworkManager.isNetworkAvailable(this.context))
                startActivity(new Intent(this, ContainerScreen.class).putExtra("comingfrom", this.selectedMenu));
            else
                AppConstants.showMessage(this.context, getString(R.string.please_check_your_network_connection));
        } else {
            startActivity(new Intent(this, ContainerScreen.class).putExtra("comingfrom", this.selectedMenu));
        }
    }

    /**
     * Static, so it holds no hidden reference to the activity; activity must be set before the
     * request is queued. The reply must contain message, status and success. If any of them is
     * missing, the empty catch is reached and the user stays logged in.
     */
    static class LogoutListener implements Response.ResponseListener<String> {
        HomeScreen activity;

        @Override
        public void onResponse(String response) {
            this.activity.handler.sendMessage(this.activity.handler.obtainMessage(2));

            // A null or empty reply only closes the progress dialog.
            if ((response != null) && (response.length() > 0)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    ValidationUtils.formatMessage(message);
                    jsonObject.getString("status");
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        // A success of "true", matched without case, clears every preference
                        // before LoginScreen starts. finish then closes the dashboard.
                        this.activity.preference.clear();
                        this.activity.startActivity(new Intent(this.activity.context, LoginScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        this.activity.finish();
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * An error only closes the progress dialog. Preferences are kept and the user stays on the
     * dashboard.
     */
    static class LogoutErrorListener implements Response.ErrorListener {
        HomeScreen activity;

        @Override
        public void onErrorResponse(RequestError requestError) {
            this.activity.handler.sendMessage(this.activity.handler.obtainMessage(2));
        }
    }

    /**
     * json must be set before the request is queued, because getBody reads it when the queue sends
     * the request.
     */
    static class LogoutRequest extends ApiRequest {
        String json;

        @Override
        public byte[] getBody()
                throws AuthFailureError {
            return this.json.getBytes();
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        /**
         * A POST whose reply goes to the given listener and whose failure goes to the error
         * listener.
         */
        protected LogoutRequest(LogoutListener listener, LogoutErrorListener errorListener) {
            super(Request.Method.POST, "https://api.example/api_v_1/Logout", listener, errorListener);
        }
    }
}
