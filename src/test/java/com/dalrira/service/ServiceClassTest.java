/*
 * Drives ServiceClass through its alarm as the app would. deliverAlarm() fires the scheduled
 * alarm, lets the main looper start the service, checks which component started, and runs its
 * intent. record() stores a Student row with a topic id, a file under the files folder and a
 * timestamp. The tests cover downloading topics not yet recorded, setting the daily alarm,
 * deleting files recorded before today, and skipping the row when a PDF cannot be written.
 */
package com.dalrira.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dalrira.SignedInAppTest;
import com.dalrira.activities.HomeScreen;
import com.dalrira.global.AppPreference;
import com.dalrira.global.FineApplication;
import com.dalrira.model.Student;
import com.dalrira.model.StudentRepo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceClassTest extends SignedInAppTest {

    private static void record(Context context, String topicId, String fileName, long timestamp) {
        Student student = new Student();
        student.topicId = topicId;
        student.fileName = fileName;
        // filePath is always built under getFilesDir, so a fileName with ../ points outside that
        // folder.
        student.filePath = new File(context.getFilesDir(), fileName).getPath();
        student.timestamp = timestamp;
        new StudentRepo(context).insert(student);
    }

    /** Delivers the scheduled alarm and runs the service it starts. */
    private static void deliverAlarm(Application app, ShadowAlarmManager alarms) throws Exception {
        // Sending the alarm's PendingIntent can leave work queued on the main looper; idling runs
        // it so the started service can be read.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceClass.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's intent handling on the test thread rather than a worker
        // thread.
        Robolectric.buildIntentService(ServiceClass.class, started).create().handleIntent();
    }

    @Test
    public void theAlarmDownloadsMissingPdfsAndSetsTheDailyAlarm() throws Exception {
        HomeScreen home = startSignedIn();
        answerPermissions(home, 0);
        record(home, "302", "sample302.pdf", System.currentTimeMillis()); // already stored today
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));

        deliverAlarm(home.getApplication(), alarms);
        // Downloads finish asynchronously; the row for 301 appears once its file has been saved.
        waitFor(() -> new StudentRepo(home).hasStudent("301"));
        assertTrue(AppPreference.getInstance(home).getBoolean("DownloadedALlPDF", false));
        // Only one DownloadPDF request goes out: 302 is already recorded today, so only 301 is
        // fetched.
        assertEquals(1, Collections.frequency(server.getRequestLog(), "DownloadPDF"));
        assertTrue(new File(home.getFilesDir(), "sample301.pdf").length() > 0);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void filesRecordedBeforeTodayAreDeletedWithTheirRecordsInsideTheFilesFolderOnly() throws Exception {
        HomeScreen home = startSignedIn();
        answerPermissions(home, 0);
        // With no active network nothing new is fetched, so the checks below see only the cleanup.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        File old = new File(home.getFilesDir(), "sample201.pdf"), outside = new File(home.getFilesDir(), "../kept.pdf");
        File today = new File(home.getFilesDir(), "sample301.pdf");
        for (File file : new File[]{old, outside, today})
            assertTrue(file.createNewFile());
        // One full day before now always falls before today, whatever time the test runs.
        long yesterday = System.currentTimeMillis() - AlarmManager.INTERVAL_DAY;
        record(home, "201", "sample201.pdf", yesterday);
        // Dated yesterday but naming a file outside the files folder: its row is removed while the
        // file stays.
        record(home, "999", "../kept.pdf", yesterday);
        record(home, "301", "sample301.pdf", System.currentTimeMillis());

        deliverAlarm(home.getApplication(), shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)));
        StudentRepo repo = new StudentRepo(home);
        assertFalse(old.exists() || repo.hasStudent("201"));
        assertTrue(outside.exists() && !repo.hasStudent("999"));
        assertTrue(today.exists() && repo.hasStudent("301"));
    }

    @Test
    public void aPdfThatCannotBeWrittenIsNotRecorded() throws Exception {
        HomeScreen home = startSignedIn();
        answerPermissions(home, 0);
        assertTrue(new File(home.getFilesDir(), "sample301.pdf").mkdir()); // a folder where the file goes
        List<String> finished = new CopyOnWriteArrayList<>();
        // The failed write leaves no row to wait for, so a listener on the app's request queue
        // records each finished request URL instead.
        FineApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> finished.add(request.getUrl()));

        deliverAlarm(home.getApplication(), shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)));
        // Both downloads, 301 and 302, must finish before the checks: 302 is saved and recorded,
        // while 301's path is a directory, so its write fails and no row is added.
        waitFor(() -> finished.stream().filter(url -> url.endsWith("/DownloadPDF")).count() == 2);
        StudentRepo repo = new StudentRepo(home);
        assertTrue(repo.hasStudent("302"));
        assertFalse(repo.hasStudent("301"));
    }
}
