/*
 * Drives the PDF viewer reached from the current event's talk list. Each test downloads the first
 * talk's PDF, opens it through the row's link, and then checks the pages, the table of contents,
 * the ratings sent to the server and the hand-over to the questions screen. openPdf and rate are
 * the shared steps. rate taps the rating text, optionally sets stars, submits, and returns only
 * when the dialog has closed, so the server's last PDFRating request is there before any assert
 * reads it.
 */
package com.dalrira.Fragments;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.RatingBar;

import com.dalrira.R;
import com.dalrira.SignedInAppTest;
import com.dalrira.activities.ContainerScreen;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PDFViewFragmentTest extends SignedInAppTest {

    /**
     * After downloadPdf the row's link reads View PDF, so tapping it puts the viewer into the
     * container, which is what the cast relies on.
     */
    private static PDFViewFragment openPdf(ContainerScreen screen) {
        tapPdfLink(screen, 0);
        return (PDFViewFragment) shown(screen);
    }

    private static Dialog rate(PDFViewFragment pdf, float stars) {
        pdf.rateText.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Zero stars leaves the bar as it is, so submit goes through with no rating chosen; the
        // second test uses this for the rejected case.
        if (stars > 0)
            ((RatingBar) dialog.findViewById(R.id.ratebar)).setRating(stars);
        dialog.findViewById(R.id.submit).performClick();
        // rate returns only once the dialog is gone, whether or not the rating was accepted.
        waitFor(() -> !dialog.isShowing());
        return dialog;
    }

    @Test
    public void storedPdfLoadsIsRatedAndOpensTheQuestions() throws Exception {
        ContainerScreen screen = openCurrentEvent();
        downloadPdf(screen, 0);
        PDFViewFragment pdf = openPdf(screen);
        // The download stored the first talk's PDF as sample301.pdf in the app's files directory;
        // the page count read from it with PDFBox must equal the viewer's.
        try (PDDocument stored = PDDocument.load(new File(screen.getFilesDir(), "sample301.pdf"))) {
            assertEquals(stored.getNumberOfPages(), pdf.pdfView.getPageCount());
            assertTrue(stored.getNumberOfPages() > 0);
        }
        assertFalse(pdf.pdfView.getTableOfContents().isEmpty());

        rate(pdf, 4);
        // The rating is sent as a float string, so 4 stars gives "4.0", with the talk's topic id
        // 301.
        assertEquals("4.0", server.getLastRequest("PDFRating").getString("Rating"));
        assertEquals("301", server.getLastRequest("PDFRating").getString("TopicID"));
        // Once a rating is accepted, the rate link is hidden.
        assertFalse(pdf.rateText.isShown());

        pdf.questionText.performClick();
        assertTrue(shown(screen) instanceof HaveQuestionToAsk);
        // The questions screen receives the same topic id as its topicID argument.
        assertEquals("301", shown(screen).getArguments().getString("topicID"));
    }

    @Test
    public void rejectedRatingKeepsTheLinkAndAGivenRatingStaysWhenReopened() throws Exception {
        ContainerScreen screen = openCurrentEvent();
        downloadPdf(screen, 0);
        PDFViewFragment pdf = openPdf(screen);
        pdf.rateText.performClick(); // four stars, then closed unsent
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratebar)).setRating(4);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogclose).performClick();
        // The four stars from the dialog closed before are not carried over: nothing with a Rating
        // reaches the server, a toast asks for one, and the link stays.
        rate(pdf, 0);
        assertFalse(server.getLastRequest("PDFRating").has("Rating"));
        assertEquals("Please select a rating.", ShadowToast.getTextOfLatestToast());
        assertTrue(pdf.rateText.isShown());

        rate(pdf, 5);
        // After going back and reopening the viewer, the 5-star rating given before keeps the rate
        // link hidden.
        screen.onBackPressed();
        assertFalse(openPdf(screen).rateText.isShown());
    }
}
