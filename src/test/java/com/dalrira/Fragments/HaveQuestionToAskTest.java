/*
 * Robolectric tests of a talk's question screen, opened directly in ContainerScreen with the frag
 * extra fragmentB and a topicID. The list's header holds the question box, so question rows start
 * at child 1, and every read idles the main looper first so that posted list updates are laid out.
 * The tests post a question, tag an existing question as the user's own, and check the requests
 * logged by the test server together with the dialog and notice that follow.
 */
package com.dalrira.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.R;
import com.dalrira.activities.ContainerScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

public class HaveQuestionToAskTest extends ScreenTest {

    /** The question screen of a talk, as the PDF screen's question link opens it. */
    private ListView openQuestions(String topicId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerScreen.class)
                .putExtra("frag", "fragmentB").putExtra("topicID", topicId);
        ContainerScreen screen = Robolectric.buildActivity(ContainerScreen.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        // The wait ends once ViewQuestions is logged and every adapter item has a child view, so
        // rows can be read by position.
        waitFor(() -> server.getRequestLog().contains("ViewQuestions") && list.getAdapter() != null
                && list.getChildCount() == list.getAdapter().getCount());
        return list;
    }

    /** The row of a question, under the question box (the header). */
    private static View row(ListView list, int question) {
        // Idles so that pending list layout has run before the child is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 is the header that holds the question box.
        return list.getChildAt(question + 1);
    }

    @Test
    public void postsAQuestionThanksAndListsIt() throws Exception {
        signIn();
        ListView list = openQuestions("201");
        // The user's own question, asked by one more user: it can't be tagged as the same question.
        assertEquals(Arrays.asList("How fast should basal insulin be titrated?", "Asked by 1 user"), texts(row(list, 0)));

        ((EditText) list.findViewById(R.id.input_question)).setText("Is a low-salt diet still advised?");
        list.findViewById(R.id.submit).performClick();
        // The thank-you dialog appears after the server answers, so the test waits on its text.
        waitFor(() -> dialogText().equals(RuntimeEnvironment.getApplication().getString(R.string.thankys)));
        assertEquals("Is a low-salt diet still advised?", server.getLastRequest("Question").getString("Question"));
        // The box is cleared after a successful post.
        assertEquals("", ((EditText) list.findViewById(R.id.input_question)).getText().toString());

        // After the dialog's submit, the new question is the second row, under the existing one.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertEquals(Arrays.asList("Is a low-salt diet still advised?"), texts(row(list, 1)));
    }

    @Test
    public void anEmptyQuestionIsNotSent() throws Exception {
        signIn();
        ListView list = openQuestions("301");
        EditText input = list.findViewById(R.id.input_question);
        // With an empty box, the click sets an error on the input and sends no Question request.
        list.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_a_question), input.getError().toString());
        assertFalse(server.getRequestLog().contains("Question"));
    }

    @Test
    public void sameQuestionTagsItCountsTheUserAndShowsTheNoticeForAWhile() throws Exception {
        signIn();
        ListView list = openQuestions("301");
        TextView notice = list.getRootView().findViewById(R.id.q_added_response);
        assertEquals(Arrays.asList("Is spironolactone still advised for HFpEF?", "I have the same question"), texts(row(list, 0)));
        row(list, 0).findViewById(R.id.samequestion).performClick();
        waitFor(() -> dialogText().equals(RuntimeEnvironment.getApplication().getString(R.string.thankys)));
        // Tagging sends the question's id as QuestionID, and the row's count line becomes Asked by
        // 1 user.
        assertEquals("1001", server.getLastRequest("TagQuestion").getString("QuestionID"));
        assertEquals("Asked by 1 user", ((TextView) row(list, 0).findViewById(R.id.personname)).getText().toString());

        // The q_added_response notice is visible 400 ms after tagging and gone by 1900 ms, so it
        // shows only for a while.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, notice.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, notice.getVisibility());

        // Tagged once, the same question only tells so and sends nothing more.
        ShadowDialog.getLatestDialog().dismiss();
        row(list, 0).findViewById(R.id.samequestion).performClick();
        // The second tap shows already_asked_que, and the log still holds a single TagQuestion.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.already_asked_que), dialogText());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.getRequestLog().stream().filter("TagQuestion"::equals).count());
    }
}
