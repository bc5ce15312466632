/*
 * Drives PdfViewActivity for a signed-in user after the current event's first PDF has been
 * downloaded into the app's files folder. One test follows rating and asking a question through
 * the mock server and the screens that get started. The other checks that a name climbing out of
 * the files folder with ".." loads nothing, while one that climbs back in still loads.
 */
package com.dalrira.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RatingBar;

import com.dalrira.Fragments.EventDetails;
import com.dalrira.Fragments.HaveQuestionToAsk;
import com.dalrira.R;
import com.dalrira.SignedInAppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class PdfViewActivityTest extends SignedInAppTest {

    /**
     * The dataSet extra takes EventDetails.eventList as it stands at the call, so both tests open
     * the current event before starting the viewer.
     */
    private static PdfViewActivity start(ContainerScreen from, String pdfUrl) {
        Intent intent = new Intent(from, PdfViewActivity.class).putExtra("PDFUrl", pdfUrl)
                .putExtra("position", 0).putExtra("dataSet", EventDetails.eventList);
        PdfViewActivity pdf = Robolectric.buildActivity(PdfViewActivity.class, intent).setup().get();
        waitFor(() -> true);
        return pdf;
    }

    @Test
    public void startedWithItsExtrasItLoadsRatesAndOpensTheQuestions() throws Exception {
        ContainerScreen screen = openCurrentEvent();
        downloadPdf(screen, 0);
        PdfViewActivity pdf = start(screen, "sample301.pdf");
        assertEquals(3, pdf.pdfView.getPageCount());
        assertTrue(pdf.pdfView.isShown());
        // The title joins the file name, the current page counted from 1, and the page count: for
        // the three-page sample it reads "sample301.pdf 1 / 3".
        assertEquals("sample301.pdf 1 / " + pdf.pdfView.getPageCount(), pdf.getTitle());

        pdf.rateText.performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.ratebar)).setRating(3);
        rate.findViewById(R.id.submit).performClick();
        waitFor(() -> !rate.isShowing());
        assertEquals("3.0", server.getLastRequest("PDFRating").getString("Rating"));
        assertEquals("Thank you for rating this talk.", ShadowToast.getTextOfLatestToast());

        pdf.questionText.performClick();
        assertTrue(pdf.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof HaveQuestionToAsk);
        // The question tap both puts the question fragment into the viewer's own container and
        // starts a ContainerScreen without a "comingfrom" extra, and that screen shows the
        // fragment with topic "301".
        Intent next = shadowOf(pdf).peekNextStartedActivity();
        assertNull(next.getStringExtra("comingfrom"));
        ContainerScreen questions = follow(pdf, ContainerScreen.class);
        assertTrue(shown(questions) instanceof HaveQuestionToAsk);
        assertEquals("301", shown(questions).getArguments().getString("topicID"));
    }

    @Test
    public void aPdfNameThatLeavesTheFilesFolderIsNotLoaded() throws Exception {
        ContainerScreen screen = openCurrentEvent();
        downloadPdf(screen, 0);
        File outside = new File(screen.getFilesDir().getParentFile(), "outside.pdf");
        Files.copy(new File(screen.getFilesDir(), "sample301.pdf").toPath(), outside.toPath());
        // The copy beside the files folder makes "../outside.pdf" a real, readable PDF, yet the
        // viewer must show zero pages and stay hidden.
        PdfViewActivity rejected = start(screen, "../outside.pdf");
        assertEquals(0, rejected.pdfView.getPageCount());
        assertFalse(rejected.pdfView.isShown());
        assertTrue(start(screen, "../files/sample301.pdf").pdfView.getPageCount() > 0);
    }
}
