/*
 * Checks the Surveys screen for survey 5 on the server. openSurvey signs in, stores survey_id 5,
 * opens the screen, and waits until the list holds its three rows (two categories, then the row
 * with the submit button) with more than one of them drawn. category idles the main looper before
 * each lookup so clicks have redrawn the rows, and chosen reads the selection back from which
 * radio icon shows radio_on. The tests check the surveyjson sent on submit, the already-filled and
 * offline dialogs, and a survey shown again after a back-stack return.
 */
package com.dalrira.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.R;
import com.dalrira.activities.ContainerScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SurveyListTest extends ScreenTest {

    /**
     * Reassigned by openSurvey and again after the back-stack return, so later lookups use the
     * ListView currently on screen.
     */
    private ListView list;

    private ContainerScreen openSurvey() throws Exception {
        signIn();
        preferences().putString("survey_id", "5");
        ContainerScreen screen = open("Surveys");
        list = screen.findViewById(R.id.survey_listView);
        // getChildCount() > 1 waits for at least the two category rows to be laid out, not only
        // for the adapter to report its three items.
        waitFor(() -> list.getCount() == 3 && list.getChildCount() > 1);
        return screen;
    }

    private View category(int position) {
        // Idling first lets clicks that changed the adapter redraw before the child is read;
        // getChildAt counts visible children, so after scrolling the same index can point at a
        // different row.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    /** Scrolls down to the submit button and taps it. */
    private void submit() {
        // Position 2 is the last row; selecting it scrolls the submit button into view so
        // findViewById finds it.
        list.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.submit_survey).performClick();
    }

    private static final int[] ICONS = {R.id.icon_1, R.id.icon_2, R.id.icon_3, R.id.icon_4};
    private static final int[] TOPICS = {R.id.topic_1, R.id.topic_2, R.id.topic_3, R.id.topic_4};

    /** The chosen topic of each category, by the radio icons shown. */
    private List<String> chosen() {
        List<String> chosen = new ArrayList<>();
        // Two categories by four topics; a category with no radio_on icon adds nothing, so the
        // result has one entry per answered category.
        for (int c = 0; c < 2; c++)
            for (int t = 0; t < 4; t++)
                if (shadowOf(((ImageView) category(c).findViewById(ICONS[t])).getDrawable()).getCreatedFromResId() == R.drawable.radio_on)
                    chosen.add(((TextView) category(c).findViewById(TOPICS[t])).getText().toString());
        return chosen;
    }

    @Test
    public void theChosenTopicsAreSubmittedAndThanked() throws Exception {
        ContainerScreen screen = openSurvey();
        assertEquals(Arrays.asList("Which topic would you like next?", "Hypertension", "Diabetes", "Thyroid disorders",
                "Dyslipidaemia"), texts(category(0)));

        // A topic can be picked by its text or by its icon: topic_2 in the first category and
        // icon_4 in the second.
        category(0).findViewById(R.id.topic_2).performClick();
        category(1).findViewById(R.id.icon_4).performClick();
        assertEquals(Arrays.asList("Diabetes", "Workshop"), chosen());
        submit();
        waitFor(() -> dialogText().equals(screen.getString(R.string.submit_Survey)));
        // Each entry pairs a category id with a topic id: the second topic of category 51 is sent
        // as 512 and the fourth of category 52 as 524.
        assertEquals("[{\"category_id\":\"51\",\"topic_id\":\"512\"},{\"category_id\":\"52\",\"topic_id\":\"524\"}]",
                server.getLastRequest("SubmitSurvey").getJSONArray("surveyjson").toString());
        // A successful submit sets survey_id to "0", the value HomeScreenTest uses for an already
        // filled survey.
        assertEquals("0", preferences().getString("survey_id"));

        // Confirming the thank-you dialog finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSurveyShownAgainFromTheBackStackListsAndSubmitsItsTopics() throws Exception {
        ContainerScreen screen = openSurvey();
        // Replacing with MyProfile and popping back shows the survey again with no selection kept,
        // since only the one topic picked afterwards is sent.
        screen.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new MyProfile()).addToBackStack("").commit();
        screen.getSupportFragmentManager().popBackStack();
        list = screen.findViewById(R.id.survey_listView);
        waitFor(() -> list.getCount() == 3 && list.getChildCount() > 1);
        category(1).findViewById(R.id.topic_2).performClick();
        submit();
        waitFor(() -> dialogText().equals(screen.getString(R.string.submit_Survey)));
        assertEquals("[{\"category_id\":\"52\",\"topic_id\":\"522\"}]",
                server.getLastRequest("SubmitSurvey").getJSONArray("surveyjson").toString());
    }

    @Test
    public void oneTopicPerCategoryIsSentAndCategoriesWithoutOneAreLeftOut() throws Exception {
        openSurvey();
        // With nothing chosen, submit sends no SubmitSurvey request.
        submit();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(server.getRequestLog().contains("SubmitSurvey"));

        // Scrolling back to the top makes getChildAt(1) the second category again.
        list.setSelection(0);
        category(1).findViewById(R.id.topic_1).performClick();
        // A second pick in the same category replaces the first, so only topic 523 is left.
        category(1).findViewById(R.id.icon_3).performClick();
        assertEquals(Arrays.asList("Panel debate"), chosen());
        submit();
        waitFor(() -> server.getRequestLog().contains("SubmitSurvey"));
        assertEquals("[{\"category_id\":\"52\",\"topic_id\":\"523\"}]",
                server.getLastRequest("SubmitSurvey").getJSONArray("surveyjson").toString());
    }

    @Test
    public void aFilledSurveySaysSo() throws Exception {
        signIn();
        // Submitting survey 5 directly with the user's token makes the screen find the survey
        // already filled when it opens.
        post("SubmitSurvey", new JSONObject("{\"Surveyid\":\"5\",\"surveyjson\":[{\"category_id\":\"51\",\"topic_id\":\"511\"}]}")
                .put("Token", preferences().getString("Token")));
        preferences().putString("survey_id", "5");
        ContainerScreen screen = open("Surveys");
        waitFor(() -> dialogText().equals(screen.getString(R.string.already_filled_survey_message)));
        // The list is left without any rows.
        assertEquals(0, ((ListView) screen.findViewById(R.id.survey_listView)).getChildCount());
    }

    @Test
    public void offlineTheNetworkDialogClosesTheScreen() throws Exception {
        signIn();
        // Offline, the only request the server sees is the Login made by signIn.
        goOffline();
        ContainerScreen screen = open("Surveys");
        assertEquals(screen.getString(R.string.please_check_your_network_connection), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("Login"), server.getRequestLog());
    }
}
