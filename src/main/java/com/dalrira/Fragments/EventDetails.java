/*
 * Shows an event's talks in a list. The talks are parsed once in onCreate, from the "result"
 * argument or the stored offline event. On each show that list becomes the shared static eventList
 * and this fragment the static instance, so other code can change entries and call refresh. A
 * permission answer makes the adapter retry its pending download.
 */
package com.dalrira.Fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrira.BaseFragment;
import com.dalrira.R;
import com.dalrira.adapter.EventDetailsRecyclerAdapter;
import com.dalrira.global.AppPreference;
import com.dalrira.global.FineApplication;
import com.dalrira.model.EventListData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The talks of an event, from the JSON array in its "result" argument; with none, the current
 * event stored for offline use (e.g. opened from a push message). The shown list and this
 * screen are kept in statics, so the PDF viewer and the background download can update them.
 */
public class EventDetails extends BaseFragment {

    /**
     * Points at the most recently shown EventDetails and is not cleared when the screen is hidden.
     */
    public static EventDetails instance;
    public static ArrayList<EventListData> eventList = new ArrayList<>();
    private EventDetailsRecyclerAdapter adapter;
    /**
     * eventList points at this same object after a show, so a change made through either is seen
     * by both.
     */
    private ArrayList<EventListData> parsed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_details, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The "EventType" argument names the screen for tracking, empty when missing; arguments
        // must be set, as onCreate reads them too.
        FineApplication.getInstance().trackScreenView(getArguments().getString("EventType", ""));
    }

    /** Parsed once, so a rating the PDF viewer stores in eventList stays when this screen is shown again. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = getArguments().getString("result");
        String eventName = getArguments().getString("EventName", "");
        // Without a "result" argument, both the talks and the event name come from the stored
        // offline event, and any "EventName" argument is ignored.
        if (result == null) {
            AppPreference preference = AppPreference.getInstance(getActivity());
            result = preference.getString("offline_currentevent");
            eventName = preference.getString("offline_currentevent_event_name");
        }
        parsed = parseTalks(result, eventName);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = this;
        eventList = parsed;
        RecyclerView talks = (RecyclerView) getView().findViewById(R.id.event_recycler);
        talks.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new adapter is made on every show, since show builds a new view; each gets the same
        // eventList.
        adapter = new EventDetailsRecyclerAdapter(getActivity(), getArguments().getString("EventType", ""), eventList, null, this);
        talks.setAdapter(adapter);
        TextView noEvent = (TextView) getView().findViewById(R.id.no_current_event_text);
        // Example: a "result" of "[]", or JSON that cannot be parsed, gives an empty list, so only
        // the no-event text shows.
        noEvent.setVisibility(eventList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Rebinds every talk, e.g. after a PDF was stored. */
    public void refresh() {
        // Null before the first show, when there is nothing to rebind.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, counts as denied; other
        // request codes are ignored.
        if (requestCode == 108)
            adapter.retryPendingDownload(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    private static ArrayList<EventListData> parseTalks(String result, String eventName) {
        ArrayList<EventListData> talks = new ArrayList<>();
        if (result == null || result.isEmpty())
            return talks;
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject talk = array.getJSONObject(i);
                EventListData data = new EventListData();
                data.setEventName(eventName);
                // optString gives "" for missing keys, so every field is non-null; only the rating
                // has its own default, "0".
                data.setTopicId(talk.optString("event_topic_id"));
                data.setTopic(talk.optString("topic"));
                data.setTitle(talk.optString("topic"));
                data.setSpeakerName(talk.optString("speaker_name"));
                data.setDescription(talk.optString("description"));
                data.setDegrees(talk.optString("degrees"));
                data.setAffiliations(talk.optString("affiliations"));
                data.setImageUrl(talk.optString("image"));
                data.setTopicUrl(talk.optString("topic_url"));
                data.setEventDate(talk.optString("event_date"));
                data.setStartTime(talk.optString("start_time"));
                data.setEndTime(talk.optString("end_time"));
                data.setRating(talk.optString("rating", "0"));
                // Rated only when "israted" reads as "1": the string "1" or the number 1, not
                // true.
                data.setRated("1".equals(talk.optString("israted")));
                talks.add(data);
            }
        } catch (JSONException e) {
        }
        // After a parse error the talks read before it are kept, e.g. an array whose third element
        // is not an object yields two talks.
        return talks;
    }
}
