/*
 * Robolectric tests of the My Questions screen, whose answered and unanswered tabs fill the same
 * answer_list. Rows are read after idling the main looper. A tab's selection shows in its
 * background: the tab that is not chosen has a plain ColorDrawable. Answer rows are checked for
 * their expand icon and their two-line clamp.
 */
package com.dalrira.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.R;
import com.dalrira.activities.ContainerScreen;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

public class MyQuestionTest extends ScreenTest {

    private static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    @Test
    public void theTabsListAnsweredAndUnansweredQuestions() throws Exception {
        signIn();
        ContainerScreen screen = open("My Questions");
        View answeredTab = screen.findViewById(R.id.answered), unansweredTab = screen.findViewById(R.id.unanswered);
        // Answered questions load without a tap, and each row shows a number, the question and its
        // answer.
        waitFor(() -> ((ListView) screen.findViewById(R.id.answer_list)).getChildCount() > 0);
        assertEquals(Arrays.asList("1", "How fast should basal insulin be titrated?",
                        "Raise by 2 units every three days until the fasting target is met."),
                texts(row(screen.findViewById(R.id.answer_list), 0)));

        unansweredTab.performClick();
        // Tapping the tab sends an Unanswered request, and its rows carry no answer text.
        waitFor(() -> server.getRequestLog().contains("Unanswered")
                && ((ListView) screen.findViewById(R.id.answer_list)).getChildCount() > 0);
        assertEquals(Arrays.asList("1", "Are SGLT2 inhibitors safe in elderly patients?"),
                texts(row(screen.findViewById(R.id.answer_list), 0)));
        // The chosen tab loses its ColorDrawable background, and the other tab gets one.
        assertTrue(answeredTab.getBackground() instanceof ColorDrawable);
        assertFalse((unansweredTab.getBackground() instanceof ColorDrawable));

        answeredTab.performClick();
        assertTrue(unansweredTab.getBackground() instanceof ColorDrawable);
        assertFalse((answeredTab.getBackground() instanceof ColorDrawable));
    }

    /** The expand icon and line limit of the first answer as laid out. */
    private static String firstAnswer(ListView list) {
        View row = row(list, 0);
        TextView answer = row.findViewById(R.id.short_answer);
        ImageView icon = row.findViewById(R.id.see_more);
        // Turns the row state into a short label: the icon's drawable tells expand from collapse,
        // and two max lines means the answer is cut.
        return (icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.expand_icon
                ? "expand" : "collapse" : "none") + " " + (answer.getMaxLines() == 2 ? "clamped" : "whole");
    }

    /**
     * Native graphics measures text for real, so the line count decides whether the icon shows.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w200dp") // narrow enough to cut the answer at two lines
    public void aCutAnswerExpandsAndCollapses() throws Exception {
        signIn();
        ListView list = open("My Questions").findViewById(R.id.answer_list);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("expand clamped", firstAnswer(list));
        // Each tap on see_more switches between the clamped and the whole answer and flips the
        // icon.
        row(list, 0).findViewById(R.id.see_more).performClick();
        assertEquals("collapse whole", firstAnswer(list));
        row(list, 0).findViewById(R.id.see_more).performClick();
        assertEquals("expand clamped", firstAnswer(list));
    }
}
