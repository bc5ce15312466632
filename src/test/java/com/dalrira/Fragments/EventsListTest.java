package com.dalrira.Fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrira.R;
import com.dalrira.SignedInAppTest;
import com.dalrira.activities.ContainerScreen;
import com.dalrira.activities.HomeScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class EventsListTest extends SignedInAppTest {

    static void pick(ContainerScreen screen, int id, LocalDate date) {
        screen.findViewById(id).performClick();
        screen.getFragmentManager().executePendingTransactions();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        System.out.println("D " + d + d.isShowing() + " " + screen.getFragmentManager().findFragmentByTag("DatePickerDialog"));
        d.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void explore() throws Exception {
        HomeScreen home = startSignedIn();
        shadowOf(home).getNextStartedActivity();
        ((GridView) home.findViewById(R.id.main_options)).performItemClick(null, 0, 0);
        ContainerScreen screen = follow(home, ContainerScreen.class);
        GridView grid = screen.findViewById(R.id.event_gird);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) System.out.println(texts(grid.getAdapter().getView(i, null, grid)));
        System.out.println(texts(screen.getWindow().getDecorView()));
        LocalDate today = LocalDate.now();
        pick(screen, R.id.from, today.minusDays(25));
        pick(screen, R.id.to, today.minusDays(20));
        System.out.println(((TextView) screen.findViewById(R.id.from)).getText() + " " + ((TextView) screen.findViewById(R.id.to)).getText());
        screen.findViewById(R.id.search).performClick();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) System.out.println(texts(grid.getAdapter().getView(i, null, grid)));
        grid.performItemClick(null, 0, 0);
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof EventDetails);
        System.out.println(texts(screen.findViewById(R.id.container_body)));
        screen.onBackPressed();
        System.out.println(screen.getSupportFragmentManager().findFragmentById(R.id.container_body));
        System.out.println(((TextView) screen.findViewById(R.id.from)).getText() + " " + ((TextView) screen.findViewById(R.id.to)).getText());
        System.out.println(server.getRequestLog());
    }
}
