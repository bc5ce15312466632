/*
 * Background job that keeps a local store of event PDFs in step with the server and schedules
 * itself daily. onHandleIntent reads the saved "Token" and, when the network is available, asks
 * the server for the PDF list. It then removes the files and records that StudentRepo.getPastFiles
 * reports. For each listed topic not yet in the repository, downloadPdf fetches the Base64 PDF,
 * writes it into the app's files directory and records it as a Student. Successful responses call
 * scheduleDailyDownload, which re-arms a single repeating alarm for MyAlarmReceiver.
 */
package com.dalrira.service;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Window;

import com.android.volley.Request;
import com.dalrira.ApiRequest;
import com.dalrira.AuthFailureError;
import com.dalrira.Fragments.EventDetails;
import com.dalrira.R;
import com.dalrira.RequestError;
import com.dalrira.Response;
import com.dalrira.global.AppPreference;
import com.dalrira.global.FineApplication;
import com.dalrira.model.EventListData;
import com.dalrira.model.Student;
import com.dalrira.model.StudentRepo;
import com.dalrira.util.NetworkManager;
import com.dalrira.util.ValidationUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceClass extends IntentService {

    /**
     * Set by scheduleDailyDownload and kept in fields so the same PendingIntent and manager are
     * used to cancel and then reschedule.
     */
    public PendingIntent alarmIntent;
    public AlarmManager alarmManager;
    /**
     * Stored files are named prefix + topic id + ".pdf"; for example, topic "42" gives
     * "sample42.pdf".
     */
    private String filePrefix = "sample";
    ArrayList<EventListData> events;
    private String token;
    /**
     * Created in onHandleIntent. The response listeners below use it, so they depend on
     * onHandleIntent having run first.
     */
    private StudentRepo studentRepo = null;
    private AppPreference preferences;

    /**
     * Message 1 shows a transparent, untitled progress dialog built from R.layout.progressview.
     * Message 2 dismisses the dialog from the most recent 1, so a 2 must follow a 1.
     */
    Handler handler = new Handler() {
        Dialog dialog;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:

                    dialog = new Dialog(getApplicationContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.progressview);
                    dialog.getWindow().setBackgroundDrawableResource(
                            android.R.color.transparent);
                    dialog.show();

                    break;

                case 2:

                    dialog.dismiss();

                    break;
            }
        }
    };

    public ServiceClass() {
        super("ServiceClass");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        events = new ArrayList<>();

        preferences = AppPreference.getInstance(getApplicationContext());
        // A missing token becomes "", which is still sent as the Token field.
        token = preferences.getString("Token", "");
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // creating the instance of the student repository class
        studentRepo = new StudentRepo(getApplicationContext());

        // Payload for the list request: {"Token": token}.
        JSONObject object = new JSONObject();
        try {
            object.put("Token", token);

        } catch (JSONException e) {

        }

        // requesting the server for the new pdfs to download and store
        // in files path of the application
        if (NetworkManager.isNetworkAvailable(getApplicationContext())) {
            // Without network the list request is skipped, but the cleanup below still runs.
            requestAllPdfs(object.toString());
        }
        // deleting the stored pdfs returned by the repository together with their records
        int count = 0;

        // Each entry must hold FILENAME and TOPIC_ID. The file is deleted only when its canonical
        // path lies inside getFilesDir(), but the repository record for TOPIC_ID is removed either
        // way.
        List<HashMap<String, String>> fileList = studentRepo.getPastFiles();
        for (Iterator<HashMap<String, String>> fileIterator = fileList.iterator(); fileIterator.hasNext(); ) {
            HashMap<String, String> hashMap = fileIterator.next();
            String filename = hashMap.get("FILENAME");
            String topicId = hashMap.get("TOPIC_ID");
            File file = getFilesDir();
            file = new File(file, filename);
            if (isInsideFilesDir(file)) {
                file.delete();
            }
            studentRepo.deleteStudent(topicId);

            count++;
        }
    }

    private void requestAllPdfs(final String payload) {

        String url = "https://api.example/api_v_1/DownloadAllPDF";
        // method 1 is POST
        ApiRequest request = new ApiRequest(Request.Method.POST, url, new Response.ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                // Emptied on every list response before the data array is read.
                events.clear();
                try {

                    JSONObject js = new JSONObject(response);

                    String status = js.getString("status");
                    String success = js.getString("success");
                    String message = js.getString("message");
                    ValidationUtils.formatMessage(message);
                    if (success.equalsIgnoreCase("true")) {

                        // Each element needs an event_topic_id string. A missing key ends the loop
                        // through the outer JSONException catch, so later topics are not requested
                        // in this response, and no alarm is scheduled.
                        JSONArray jsonArray_data = js.getJSONArray("data");

                        for (int i = 0; i < jsonArray_data.length(); i++) {

                            JSONObject jObj = jsonArray_data.getJSONObject(i);

                            final String event_topic_id = jObj.getString("event_topic_id");
                            // checking if the pdf of this topic is already stored
                            if (!studentRepo.hasStudent(event_topic_id)) {
                                // Per-topic payload: {"Token", "TopicID"}.
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("Token", token);
                                    object.put("TopicID", event_topic_id);

                                } catch (JSONException e) {

                                }

                                // One DownloadPDF request is sent for each topic not yet stored.
                                downloadPdf(object.toString(), event_topic_id);
                            }
                        }
                        // Runs after the loop even when no topic needed downloading.
                        scheduleDailyDownload();
                    } else if (success.equalsIgnoreCase("false") && status.equalsIgnoreCase("NORCDFOUND")) {
                        // A "NORCDFOUND" status with success false also re-arms the daily alarm.
                        // Any other failure leaves the alarm as it was.
                        scheduleDailyDownload();

                    }

                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return payload.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // The queue's cache is cleared before the request, so the reply is not served from an
        // earlier cached response.
        FineApplication.getInstance().getRequestQueue().getCache().clear();
        FineApplication.getInstance().addToRequestQueue(request, " ");
    }

    public void scheduleDailyDownload() {

        // Target time is 8 o'clock on the current date, with minutes and seconds set to zero.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR, 8);
        // set the minutes
        cal.set(Calendar.MINUTE, 0);
        // set the seconds
        cal.set(Calendar.SECOND, 0);

        // If that moment has already passed, move it to the next day. When run after today's
        // target, the first alarm fires at the same time tomorrow.
        if (cal.before(Calendar.getInstance())) {
            cal.add(Calendar.DATE, 1);
        }

        long intendedTime = cal.getTimeInMillis();

        // Set each time scheduling happens, which is after a successful list or download response.
        preferences.putBoolean("DownloadedALlPDF", true);

        Intent intent1 = new Intent(getApplicationContext(), MyAlarmReceiver.class);

        // The fixed request code 29 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every
        // call. Cancel followed by setRepeating therefore leaves one daily alarm rather than one
        // per call.
        alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 29, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(alarmIntent);
        // RTC_WAKEUP fires at wall-clock time even while the device sleeps, and repeats every
        // INTERVAL_DAY.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, intendedTime, AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    private void downloadPdf(final String payload, final String event_topic_id) {


        // method 1 is POST
        ApiRequest request = new ApiRequest(Request.Method.POST, "https://api.example/api_v_1/DownloadPDF", new Response.ResponseListener<String>() {

            @Override
            public void onResponse(String response) {

                try {

                    JSONObject js = new JSONObject(response);

                    String status = js.getString("status");
                    String success = js.getString("success");
                    String message = js.getString("message");
                    ValidationUtils.formatMessage(message);
                    if (success.equalsIgnoreCase("true")) {
                        // A successful reply must contain userdata.pdfdata as Base64 text.
                        JSONObject jsObject_user_data = js.getJSONObject("userdata");
                        String pdfdata = jsObject_user_data.getString("pdfdata");

                        // Built from the files directory, the prefix and the topic id. The check
                        // below stops a topic id that contains path parts from writing outside
                        // that directory.
                        File file = new File(getApplicationContext().getFilesDir().getPath() + File.separator
                                + filePrefix + event_topic_id + ".pdf");
                        if (!isInsideFilesDir(file)) {
                            return;
                        }
                        // Flag 0 is Base64.DEFAULT.
                        byte[] decodedBytes = Base64.decode(pdfdata, 0);

                        // append false overwrites any earlier file with the same name. On a write
                        // failure the method returns before any record is inserted, which leaves
                        // the topic eligible for download in a later list response.
                        try (FileOutputStream fos = new FileOutputStream(file, false)) {
                            fos.write(decodedBytes);
                            fos.flush();

                        } catch (FileNotFoundException e) {
                            return;
                        } catch (IOException e) {
                            return;
                        }

                        // timestamp holds the download time in ms, fileName the file name and
                        // filePath the absolute path. hasStudent(topicId) relies on the stored
                        // topicId to skip re-downloading.
                        Student student = new Student();
                        student.timestamp = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
                        student.fileName = filePrefix + event_topic_id + ".pdf";
                        student.filePath = file.toString();
                        student.topicId = event_topic_id;

                        // The record is inserted only after the file has been written.
                        studentRepo.insert(student);

                        EventDetails ed = new EventDetails();
                        // Refreshes the event details screen only when an instance currently
                        // exists.
                        if (null != EventDetails.instance) {
                            EventDetails.instance.refresh();
                        }
                        // Each saved PDF re-arms the daily alarm, and repeated calls still leave a
                        // single alarm because of the cancel in scheduleDailyDownload.
                        scheduleDailyDownload();
                    }
                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return payload.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        FineApplication.getInstance().getRequestQueue().getCache().clear();
        FineApplication.getInstance().addToRequestQueue(request, " ");
    }

    private boolean isInsideFilesDir(File file) {
        try {
            // The separator is appended so a sibling such as "files2" does not pass a plain prefix
            // test. Canonical paths resolve ".." and links before the comparison, and an
            // IOException counts as outside.
            String base = getFilesDir().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    public interface ServiceCallbacks {

    }
}
