/*
 * Shows a grid of past or future events, chosen by the "EventType" argument, and lets the user
 * narrow the grid to a date range. Each resume either filters the events already held again, or
 * posts the stored token as JSON to a past or future events endpoint and parses the returned
 * "data" array into EventListData items. Offline, past events are read from a JSON string kept in
 * preferences. Parsed items go into allEvents and are copied into filteredEvents, the list the
 * grid adapter wraps; the date filter rebuilds filteredEvents in place and notifies the adapter.
 * Tapping a past event opens its web page or a detail screen with its topics, which are fetched or
 * read from the preference cache, while a Handler shows and hides a progress dialog around every
 * request.
 */
package com.dalrira.Fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.dalrira.R;
import com.dalrira.adapter.FutureEventListAdapter;
import com.dalrira.adapter.PastEventListAdapter;
import com.dalrira.BaseFragment;
import com.dalrira.BaseActivity;
import com.dalrira.AuthFailureError;
import com.dalrira.Response;
import com.dalrira.global.AppConstants;
import com.dalrira.global.AppPreference;
import com.dalrira.global.FineApplication;
import com.dalrira.RequestError;
import com.dalrira.ApiRequest;
import com.dalrira.model.EventListData;
import com.dalrira.util.NetworkManager;
import com.dalrira.util.ValidationUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the search button and as the date-set callback for both date
 * pickers, so onDateSet has to work out which field it is filling.
 */
public class EventsList extends BaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private String logTag = EventsList.class.getSimpleName();
    /**
     * Set in onActivityCreated and used for dialogs, preferences, toasts and fragment
     * transactions, so nothing that uses it can run before that callback.
     */
    private BaseActivity activity;

    /**
     * Only "Past Events" and "Future Events", compared ignoring case, lead to any loading; any
     * other value leaves the grid empty.
     */
    private String eventType, extraParam;
    private GridView eventGrid;
    private EditText fromDateInput, toDateInput;
    private TextView searchButton;

    private ViewGroup container;

    /**
     * Holds the topic array of the item most recently parsed in showPastEvents, or null if that
     * item had no "topic" key.
     */
    private JSONArray topicArray;

    private AppPreference preference;
    /**
     * Read again from preferences in onResume and on each item click, and sent as "Token" in every
     * request body.
     */
    private String token;

    private Typeface regularTypeface, boldTypeface;
    /**
     * Both adapters are reset to null in onResume, so the first load after a resume builds a new
     * adapter instead of notifying the old one.
     */
    private PastEventListAdapter pastAdapter;
    private FutureEventListAdapter futureAdapter;
    /**
     * The events this fragment loaded; each load clears it first.
     */
    ArrayList<EventListData> allEvents;
    /**
     * Backs whichever adapter is on the grid; it is created once and then only cleared and
     * refilled, never replaced, so notifyDataSetChanged on the existing adapter is enough to show
     * new contents. Grid positions index into this list.
     */
    ArrayList<EventListData> filteredEvents;

    /**
     * Set only by the search click, from the dd/MM/yyyy text in the two fields; both
     * filterEventsByDate and the onResume checks depend on them being non-null.
     */
    private Date fromDate, toDate;

    Calendar calendar;

    /**
     * Opening one picker nulls the field of the other, and onDateSet reads which one is null to
     * decide whether the from field or the to field gets the date.
     */
    DatePickerDialog fromPicker, toPicker;

    /**
     * Today's year, zero-based month and day, used as the date the picker first shows.
     */
    int pickerYear, pickerMonth, pickerDay;

    // what 1 shows the progress dialog, what 2 dismisses it
    Handler handler = new Handler() {
        // Message 2 dismisses whichever dialog the latest message 1 created. The no-argument
        // Handler delivers on the looper of the thread that built the fragment.
        Dialog progressDialog;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A new dialog is built over the activity each time, so message 1 must not
                    // arrive before onActivityCreated has set activity.
                    progressDialog = new Dialog(activity);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.progressview);
                    // The transparent window background leaves only the progress layout visible.
                    progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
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

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to an empty string when the key is absent, which matches neither event
            // type.
            eventType = getArguments().getString("EventType", "");
            extraParam = getArguments().getString("param2");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.container = container;
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_events_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        pastAdapter = null;
        futureAdapter = null;

        // A list that already holds events is kept, so a return to this screen can filter again
        // without fetching.
        if (allEvents == null || allEvents.size() <= 0) {

            allEvents = new ArrayList<>();
        }

        // preference is assigned here before any load, because showPastEvents writes the topic
        // cache through it.
        preference = AppPreference.getInstance(activity);
        token = preference.getString("Token", "");

        // The body for both list requests is just {"Token": token}.
        JSONObject obj = new JSONObject();
        try {
            obj.put("Token", token);
        } catch (JSONException e) {
        }
        if (eventType.equalsIgnoreCase("Past Events")) {
            if (NetworkManager.isNetworkAvailable(activity))
            {
                // With both date fields filled, the cached events are filtered again instead of
                // fetched, so the chosen range survives a return to this screen. This uses
                // fromDate and toDate from the last search click, once one has set both.
                if (fromDateInput.getText().toString().length() > 0 && toDateInput.getText().toString().length() > 0 && fromDate != null && toDate != null)
                    filterEventsByDate();
                else
                    requestPastEvents(obj.toString());
            }
            else {
                // Offline, the same filter check comes first; without a complete range the list is
                // rebuilt from the JSON kept under "offline_pastevent".
                if (fromDateInput.getText().toString().length() > 0 && toDateInput.getText().toString().length() > 0 && fromDate != null && toDate != null)
                    filterEventsByDate();
                else {
                    preference = AppPreference.getInstance(activity);
                    String pastEventString = preference.getString("offline_pastevent");
                    showPastEvents(pastEventString);
                }
            }
        } else if (eventType.equalsIgnoreCase("Future Events")) {
            // Future events load only while online; offline nothing is fetched or replaced for
            // this type.
            if (NetworkManager.isNetworkAvailable(activity)) {
                if (fromDateInput.getText().toString().length() > 0 && toDateInput.getText().toString().length() > 0 && fromDate != null && toDate != null)
                    filterEventsByDate();
                else
                    requestFutureEvents(obj.toString());
            }
        }


        // Reports a screen view named after the event type on every resume.
        FineApplication.getInstance().trackScreenView(eventType);
    }

    /**
     * Returns the current moment moved back one day, used as the latest date the past-event
     * pickers allow.
     */
    private Date getYesterday() {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    /**
     * Returns the current moment moved forward one day, used as the earliest date the future-event
     * pickers allow, so the pickers offer only dates strictly after today.
     */
    private Date getTomorrow() {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, +1);
        return cal.getTime();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        View v = getView();


        regularTypeface = AppConstants.getTypeface(activity, AppConstants.FONT_PRIMARY);
        boldTypeface = AppConstants.getTypeface(activity, AppConstants.FONT_SECONDARY);

        // Created here rather than in onResume; onActivityCreated runs first in the lifecycle, so
        // the list exists before any load or filter fills it.
        filteredEvents = new ArrayList<>();

        eventGrid = (GridView) v.findViewById(R.id.event_gird);
        fromDateInput = (EditText) v.findViewById(R.id.from);
        toDateInput = (EditText) v.findViewById(R.id.to);
        searchButton = (TextView) v.findViewById(R.id.search);

        TextView emptyTextView = (TextView) v.findViewById(R.id.emptyElement);
        // The grid shows this text view instead of itself whenever its adapter reports no items.
        eventGrid.setEmptyView(emptyTextView);
        emptyTextView.setTypeface(regularTypeface);

        searchButton.setTypeface(regularTypeface);
        fromDateInput.setTypeface(regularTypeface);
        toDateInput.setTypeface(regularTypeface);

        searchButton.setOnClickListener(this);

        fromDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marks this as a "from" selection for onDateSet.
                toPicker = null;

                calendar = Calendar.getInstance();
                pickerYear = calendar.get(Calendar.YEAR);
                pickerMonth = calendar.get(Calendar.MONTH);
                pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
                fromPicker = DatePickerDialog.newInstance(EventsList.this, pickerYear, pickerMonth, pickerDay);
                // Past pickers stop at yesterday and future pickers start at tomorrow, so neither
                // range can include today.
                if (eventType.equalsIgnoreCase("Past Events")) {

                    calendar.setTime(getYesterday());
                    fromPicker.setMaxDate(calendar);

                } else {
                    calendar.setTime(getTomorrow());
                    fromPicker.setMinDate(calendar);
                }
                fromPicker.setThemeDark(false);
                fromPicker.vibrate(false);
                fromPicker.setAccentColor(Color.parseColor("#009688"));
                fromPicker.setTitle("Select Date ");
                fromPicker.show(activity.getFragmentManager(), "DatePickerDialog");


            }
        });

        toDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marks this as a "to" selection for onDateSet.
                fromPicker = null;
                calendar = Calendar.getInstance();
                pickerYear = calendar.get(Calendar.YEAR);
                pickerMonth = calendar.get(Calendar.MONTH);
                pickerDay = calendar.get(Calendar.DAY_OF_MONTH);



                toPicker = DatePickerDialog.newInstance(EventsList.this, pickerYear, pickerMonth, pickerDay);
                toPicker.setThemeDark(false);
                toPicker.vibrate(false);
                toPicker.setAccentColor(Color.parseColor("#009688"));
                toPicker.setTitle("Select Date ");
                if (eventType.equalsIgnoreCase("Past Events")) {

                    calendar.setTime(getYesterday());
                    toPicker.setMaxDate(calendar);

                } else {
                    calendar.setTime(getTomorrow());
                    toPicker.setMinDate(calendar);
                }
                toPicker.show(activity.getFragmentManager(), "DatePickerDialog");
            }
        });

        eventGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                preference = AppPreference.getInstance(activity);
                token = preference.getString("Token", "");

                // position indexes filteredEvents, which is the list the grid adapter is showing.
                String event_id = filteredEvents.get(position).getEventId();

                if (eventType.equalsIgnoreCase("Past Events")) {

                    if (NetworkManager.isNetworkAvailable(activity)) {
                        // Only a non-empty url opens the web page; an absent url was stored as an
                        // empty string, so such an event goes to the detail request instead.
                        if (filteredEvents.get(position).getUrl() != null && filteredEvents.get(position).getUrl().length() > 0) {

                            Bundle base = new Bundle();
                            base.putString("url",  filteredEvents.get(position).getUrl());
                            base.putString("EventName",  filteredEvents.get(position).getEventName());
                            WebViewFragment webViewFragment = new WebViewFragment();
                            webViewFragment.setArguments(base);

                            // Adding to the back stack means Back returns here, and onResume then
                            // runs again and filters again if both date fields are still filled.
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_body, webViewFragment).addToBackStack("").commit();

                        }
                        else
                        {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("Token", token);
                                obj.put("EventID", event_id);
                            } catch (JSONException e) {
                            }


                            // Detail body is {"Token": token, "EventID": id}; the clicked position
                            // is carried along so the response can be matched to its event.
                            requestPastEventDetail(obj.toString(), position);
                        }
                    }
                    else
                    {
                        // offline: use the topics cached under the event id
                        String offlinejsonResult = preference.getString(" " + event_id);

                        // A missing or malformed cache entry leaves this null, so the tap does
                        // nothing; an empty array is ignored as well.
                        JSONArray jsonUserDetail = null;
                        try {
                            jsonUserDetail = new JSONArray(offlinejsonResult.toString());

                        } catch (Exception e) {
                        }

                        if (jsonUserDetail != null && jsonUserDetail.length() > 0)
                            openEventDetail(jsonUserDetail, position);
                    }
                } else if (eventType.equalsIgnoreCase("Future Events")) {
                    // Future events have no detail screen; a tap only shows a toast.
                    AppConstants.showToast(getContext(), "Unavailable");

                }

            }
        });

    }

    /**
     * Shows the progress dialog, posts the detail request and, when the server answers "success"
     * "true" with a non-empty "data" array, opens the detail screen for the event at pos in
     * filteredEvents.
     */
    private void requestPastEventDetail(final String apiBody, final int pos) {

        handler.sendMessage(handler.obtainMessage(1));

        ApiRequest jsonObjectRequest = new ApiRequest(Request.Method.POST,
                "https://events.example/api_v_1/PastEventDetail",
                new Response.ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so it closes even if the
                        // response is not valid JSON.
                        handler.sendMessage(handler.obtainMessage(2));
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String success = jsonObj.getString("success");
                            // success arrives as a string and is compared ignoring case; any other
                            // value, or an empty data array, leaves the user on this screen.
                            if (success.equalsIgnoreCase("true")) {

                                JSONArray array = jsonObj.getJSONArray("data");
                                if (array.length() > 0)
                                    openEventDetail(array, pos);
                            }

                        } catch (JSONException t) {
                        }
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(RequestError volleyError) {
                        handler.sendMessage(handler.obtainMessage(2));
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The JSON text is sent as raw bytes in the platform default charset, which is
                // UTF-8 on Android and so matches the declared content type.
                return apiBody.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };

        // Clears the request queue's entire response cache, not just the entry for this request,
        // before queuing it.
        FineApplication.getInstance().getRequestQueue().getCache().clear();

        FineApplication.getInstance().addToRequestQueue(jsonObjectRequest, " ");


    }

    /**
     * Replaces this screen with EventDetails, passing the event's name and id from filteredEvents
     * at pos, the event type, and the topics array as a JSON string in "result".
     */
    private void openEventDetail(JSONArray result, int pos) {
        BaseFragment eventDetails = new EventDetails();
        Bundle base = new Bundle();
        base.putString("EventName", filteredEvents.get(pos).getEventName());
        base.putString("EventID", filteredEvents.get(pos).getEventId());
        base.putString("EventType", eventType);
        base.putString("result", result.toString());
        eventDetails.setArguments(base);

        activity.getSupportFragmentManager().beginTransaction().addToBackStack("").replace(R.id.container_body, eventDetails).commit();

    }

    /**
     * Posts the token to the past events endpoint, clears both lists once any response arrives,
     * and on success hands the "data" array to showPastEvents; failures only close the dialog.
     */
    private void requestPastEvents(final String apiBody) {

        handler.sendMessage(handler.obtainMessage(1));


        ApiRequest jsonObjectRequest = new ApiRequest(Request.Method.POST,
                "https://events.example/api_v_1/PastEvents",
                new Response.ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        handler.sendMessage(handler.obtainMessage(2));
                        // Both lists are cleared before parsing, so they are empty even when the
                        // server reports failure; the grid is told so.
                        allEvents.clear();

                        if (filteredEvents != null && filteredEvents.size() > 0)
                            filteredEvents.clear();
                        if (eventGrid.getAdapter() != null)
                            ((BaseAdapter) eventGrid.getAdapter()).notifyDataSetChanged();

                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // "status", "success", "message" and "data" must all be present; a
                            // missing one throws, the exception is swallowed, and the grid stays
                            // empty because both lists were already cleared.
                            jsonObj.getString("status");
                            String success = jsonObj.getString("success");
                            String message = ValidationUtils.formatMessage(jsonObj.getString("message"));
                            JSONArray array = jsonObj
                                    .getJSONArray("data");

                            if (success.equalsIgnoreCase("true")) {

                                // The array is turned back into text so the online path and the
                                // offline cache go through the same parser.
                                showPastEvents(array.toString());

                            } else {
                                // On failure the server's message, passed through
                                // ValidationUtils.formatMessage, is shown as a toast.
                                AppConstants.showToast(activity, message);
                            }

                        } catch (JSONException t) {
                        }
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(RequestError volleyError) {
                        handler.sendMessage(handler.obtainMessage(2));
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                return apiBody.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };

        FineApplication.getInstance().getRequestQueue().getCache().clear();

        FineApplication.getInstance().addToRequestQueue(jsonObjectRequest, " ");


    }

    /**
     * Parses a JSON array of events into allEvents, caches each event's topics, copies the result
     * into filteredEvents and puts it on the grid. A missing required key in any item jumps past
     * the copy, which leaves the grid empty even though earlier items were added to allEvents.
     */
    private void showPastEvents(String results) {
        allEvents.clear();
        if (filteredEvents != null && filteredEvents.size() > 0)
            filteredEvents.clear();

        try {
            JSONArray array = new JSONArray(results);
            for (int i = 0; i < array.length(); i++) {

                EventListData gd = new EventListData();
                JSONObject obj = array.getJSONObject(i);
                String eventid = obj.getString("event_id");
                String eventname = obj.getString("name");
                String publishdate = obj.getString("publishdate");
                // url is the only optional key; image, description, dates and publishdate must all
                // be present.
                String url = "";
                if (obj.has("url"))
                    url = obj.getString("url");
                String fromdate = obj.getString("eventfromdate");
                String todate = obj.getString("eventtodate");


                // Display strings for both dates come from AppConstants.formatDate; the Date
                // objects used for filtering are parsed separately below.
                String eventname_changetext = AppConstants.formatDate(fromdate);
                String todate_changetext = AppConstants.formatDate(todate);

                String description = obj.getString("description");
                String image = obj.getString("image");
                // cache the topics for offline use, keyed by the event id
                if (obj.has("topic")) {
                    topicArray = obj.getJSONArray("topic");
                    // The cache key is a space followed by the event id, the same key the offline
                    // item click reads.
                    preference.putString(" " + eventid, topicArray.toString());
                } else
                    topicArray = null;
                Date d1 = null, d2 = null;
                // Dates are parsed as yyyy-MM-dd at midnight local time. A publishdate that fails
                // to parse skips the two event dates as well, leaving both null.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                try {
                    sdf.parse(publishdate);
                    d1 = sdf.parse(fromdate);
                    d2 = sdf.parse(todate);
                } catch (ParseException p) {
                }


                gd.setImageUrl(image);
                AppConstants.formatDate(publishdate);

                gd.setDescription(description);
                gd.setFromDateText(eventname_changetext);
                gd.setToDateText(todate_changetext);
                gd.setFromDate(d1);
                gd.setToDate(d2);
                gd.setEventId(eventid);
                gd.setEventName(eventname);
                gd.setUrl(url);
                allEvents.add(gd);


            }
            // After a full parse the filtered list equals the whole list; a date range is applied
            // only through filterEventsByDate.
            filteredEvents.addAll(allEvents);

            // A null adapter, as after onResume, gets built over filteredEvents and set on the
            // grid; otherwise the existing one is notified.
            if (pastAdapter == null) {
                pastAdapter = new PastEventListAdapter(activity, eventType, filteredEvents);
                eventGrid.setAdapter(pastAdapter);
            } else {
                pastAdapter.notifyDataSetChanged();
            }


        } catch (JSONException e) {
        }
    }


    /**
     * Posts the token to the future events endpoint and parses the items inline; unlike past
     * events, the result is neither cached nor shown offline.
     */
    private void requestFutureEvents(final String apiBody) {

        handler.sendMessage(handler.obtainMessage(1));


        ApiRequest jsonObjectRequest = new ApiRequest(Request.Method.POST,
                "https://events.example/api_v_1/FutureEvents",
                new Response.ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        handler.sendMessage(handler.obtainMessage(2));
                        allEvents.clear();

                        if (filteredEvents != null && filteredEvents.size() > 0)
                            filteredEvents.clear();
                        if (eventGrid.getAdapter() != null)
                            ((BaseAdapter) eventGrid.getAdapter()).notifyDataSetChanged();

                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            jsonObj.getString("status");
                            String success = jsonObj.getString("success");
                            // "message" must be present but is not shown; a failure response gets
                            // a fixed "No Records Found" toast.
                            jsonObj.getString("message");

                            JSONArray array = jsonObj
                                    .getJSONArray("data");

                            if (success.equalsIgnoreCase("true")) {
                                for (int i = 0; i < array.length(); i++) {

                                    EventListData gd = new EventListData();
                                    JSONObject obj = array.getJSONObject(i);
                                    String eventid = obj.getString("event_id");
                                    String eventname = obj.getString("name");
                                    String fromdate = obj.getString("eventfromdate");
                                    String todate = obj.getString("eventtodate");
                                    String description = obj.getString("description");
                                    // Future items require "venue" and read no url, image or
                                    // topic, so they hold no web link and cache nothing.
                                    String venue = obj.getString("venue");

                                    String fromDateDisplay = AppConstants.formatDate(fromdate);
                                    String toDateDisplay = AppConstants.formatDate(todate);

                                    Date d1 = null, d2 = null;
                                    // Unparseable dates stay null for that item, and the rest of
                                    // the item is still added.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                    try {
                                        d1 = sdf.parse(fromdate);
                                        d2 = sdf.parse(todate);
                                    } catch (ParseException p) {
                                    }

                                    gd.setDescription(description);
                                    gd.setVenue(venue);
                                    gd.setFromDateText(fromDateDisplay);
                                    gd.setToDateText(toDateDisplay);
                                    gd.setFromDate(d1);
                                    gd.setToDate(d2);
                                    gd.setEventId(eventid);
                                    gd.setEventName(eventname);

                                    allEvents.add(gd);


                                }
                                // Items are copied only after the whole loop succeeds, so one bad
                                // item leaves the grid empty.
                                filteredEvents.addAll(allEvents);
                                if (futureAdapter == null) {
                                    futureAdapter = new FutureEventListAdapter(activity, eventType, filteredEvents);
                                    eventGrid.setAdapter(futureAdapter);
                                } else {
                                    futureAdapter.notifyDataSetChanged();
                                }

                            } else {
                                AppConstants.showToast(activity, "No Records Found");
                            }

                        } catch (JSONException t) {
                        }
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(RequestError volleyError) {
                        handler.sendMessage(handler.obtainMessage(2));
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                return apiBody.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };

        FineApplication.getInstance().getRequestQueue().getCache().clear();

        FineApplication.getInstance().addToRequestQueue(jsonObjectRequest, " ");


    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so day 5 with month index 2 becomes "5/3/" followed by the
        // year, unpadded, which the dd/MM/yyyy parse on search accepts.
        String dateStr = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        // the picker that was not opened last has been set to null
        if (toPicker == null ) {

            // Errors from an earlier failed search are cleared on both fields whenever either date
            // changes.
            fromDateInput.setError(null);
            toDateInput.setError(null);
            fromDateInput.setText(dateStr);


        } else if (fromPicker == null) {

            toDateInput.setError(null);
            fromDateInput.setError(null);
            toDateInput.setText(dateStr);

        }
    }

    /**
     * Rebuilds filteredEvents from allEvents with the range from the last search, then shows it
     * with the adapter for the current event type.
     */
    private void filterEventsByDate() {
        if (filteredEvents != null && filteredEvents.size() > 0)
            filteredEvents.clear();

        for (int i = 0; i < allEvents.size(); i++) {


            // Both bounds and the event dates are parsed to midnight, so equals matches events on
            // the same calendar day.
            Date eventFromDate = allEvents.get(i).getFromDate();
            Date eventTodate = allEvents.get(i).getToDate();

            // keep events that start or end inside the selected range (bounds included)
            if (eventFromDate.equals(fromDate) || eventFromDate.equals(toDate) || eventTodate.equals(fromDate) || eventTodate.equals(toDate) ||
                    (eventFromDate.after(fromDate) && eventFromDate.before(toDate)) || (eventTodate.after(fromDate) && eventTodate.before(toDate))) {
                // For a range from the 1st to the 10th, an event running from the 28th of the
                // month before to the 3rd is kept because it ends inside, while one running from
                // the 28th to the 15th is dropped because neither of its ends falls in the range.
                filteredEvents.add(allEvents.get(i));
            }

        }

        // As in showPastEvents, the adapter is built once per resume and only notified after that.
        if (eventType.equalsIgnoreCase("Past Events")) {
            if (pastAdapter == null) {
                pastAdapter = new PastEventListAdapter(activity, eventType, filteredEvents);
                eventGrid.setAdapter(pastAdapter);
            } else {
                pastAdapter.notifyDataSetChanged();
            }

        } else if (eventType.equalsIgnoreCase("Future Events")) {
            if (futureAdapter == null) {
                futureAdapter = new FutureEventListAdapter(activity, eventType, filteredEvents);
                eventGrid.setAdapter(futureAdapter);
            } else {
                futureAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.search) {
            // Matches the d/M/yyyy text onDateSet writes. If a field does not parse, the matching
            // date keeps its earlier value, and a failure on the from field also skips parsing the
            // to field.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                fromDate = sdf.parse(fromDateInput.getText().toString());
                toDate = sdf.parse(toDateInput.getText().toString());
            } catch (ParseException p) {
            }


            if (fromDateInput.getText().toString().length() > 0 && toDateInput.getText().toString().length() > 0) {
                // The texts are compared as strings, so choosing the same day in both fields is
                // rejected, and a one-day range cannot be searched.
                if (fromDateInput.getText().toString().equalsIgnoreCase(toDateInput.getText().toString()))
                    ValidationUtils.showError(getString(R.string.equal_date), toDateInput);
                else if (fromDate != null && toDate != null) {
                    // A from date later than the to date is rejected; otherwise the grid is
                    // narrowed to the range.
                    if (fromDate.after(toDate))
                        ValidationUtils.showError(getString(R.string.less_date), toDateInput);
                    else
                        filterEventsByDate();
                }

            } else {
                // Each empty field gets its own error, so both can be flagged at once.
                if (ValidationUtils.isEmpty(fromDateInput, getString(R.string.from_date)))
                    ValidationUtils.showError(getString(R.string.from_date), fromDateInput);

                if (ValidationUtils.isEmpty(toDateInput, getString(R.string.to_date)))
                    ValidationUtils.showError(getString(R.string.to_date), toDateInput);

            }

        }


    }


}
