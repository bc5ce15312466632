/*
 * Handles incoming Firebase push messages. A message may carry a notification part and a data
 * part. The notification body is broadcast locally and a sound is played, but only while the app
 * is in the foreground. The data part is parsed as JSON and becomes a system notification whose
 * tap target is chosen by the payload's tag. That notification appears only when a non-empty
 * "Token" is stored in AppPreference.
 */
package com.dalrira.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalrira.LocalBroadcastHelper;
import com.dalrira.activities.ContainerScreen;
import com.dalrira.activities.HomeScreen;
import com.dalrira.global.AppPreference;
import com.dalrira.util.NotificationUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class FireBaseMessagingService extends FirebaseMessagingService {

    private String tag = "FireBaseMessagingService";
    private NotificationUtil notificationUtil;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A message can carry both parts, and each is checked and handled independently.
        if (null != remoteMessage) {
            // Check if message contains a notification payload.
            if (null != remoteMessage.getNotification()) {
                broadcastPushMessage(remoteMessage.getNotification().getBody());
            }
            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                try {
                    // The data map's toString text is parsed as JSON. Any parse or handling
                    // failure is caught here, so the notification part above is unaffected.
                    JSONObject json = new JSONObject(remoteMessage.getData().toString());
                    handleDataPayload(json);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Broadcasts the message locally and alerts the user while the app is in the foreground
     */
    private void broadcastPushMessage(String message) {

        // In the background nothing is broadcast and no sound is played.
        boolean isBackground = NotificationUtil.isAppInBackground(getApplicationContext());
        if (!isBackground) {
            // Receivers registered for the "Pushnotification" action get the body in the "message"
            // extra.
            Intent pushNotification = new Intent("Pushnotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastHelper.getInstance(this).sendBroadcast(pushNotification);
            new NotificationUtil(getApplicationContext()).playNotificationSound();
        }
    }


    /**
     * Parsing the Json data payload of the push notification and showing a notification
     * for it when a user token is stored
     */
    private void handleDataPayload(JSONObject json) {

        try {

            // Expects {"data": {"tag", "title", "body"}}. A missing key throws JSONException, and
            // no notification is shown.
            JSONObject data = json.getJSONObject("data");
            String tagName = data.getString("tag");
            String title = data.getString("title");
            String message = data.getString("body");

            Intent resultIntent = new Intent(getApplicationContext(), ContainerScreen.class);

            String comingFrom = "";

            // For example, "Future_Events" opens ContainerScreen with comingfrom "Future Events".
            // "custom" switches the target to HomeScreen with an empty comingfrom. An unknown tag
            // keeps ContainerScreen with an empty comingfrom.
            if (tagName.equals("Current_Event")) {
                comingFrom = "Current Event";
            } else if (tagName.equals("Future_Events")) {
                comingFrom = "Future Events";
            } else if (tagName.equals("Surveys")) {
                comingFrom = "Surveys";
            } else if (tagName.equals("news_update")) {
                comingFrom = "News";

            } else if (tagName.equals("My_Question")) {
                comingFrom = "My Questions";
            } else if (tagName.equals("custom")) {
                resultIntent = new Intent(getApplicationContext(), HomeScreen.class);
            }

            resultIntent.putExtra("comingfrom", comingFrom);

            // The default "" makes a missing token count as empty, so notifications are suppressed
            // until a token has been saved.
            String token = AppPreference.getInstance(getApplicationContext()).getString("Token", "");

            if (!token.isEmpty()) {
                if (TextUtils.isEmpty("")) {
                    showNotification(getApplicationContext(), title, message, "", resultIntent);
                } else {
                    showNotificationWithImage(getApplicationContext(), title, message, "", resultIntent, "");
                }
            }

        } catch (JSONException e) {

        } catch (Exception e) {

        }
    }


    /**
     * Creating notification
     */
    private void showNotification(Context context, String title, String message, String timeStamp, Intent intent) {

        // A new NotificationUtil is created on each call and kept in the field, replacing the
        // previous one.
        notificationUtil = new NotificationUtil(context);

        // NEW_TASK is required to start an activity from a service context. CLEAR_TASK makes the
        // opened screen replace any existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtil.showNotificationMessage(title, message, timeStamp, intent);
    }

    /**
     * Creating notification with an image
     */
    private void showNotificationWithImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        notificationUtil = new NotificationUtil(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtil.showNotificationMessageWithImage(title, message, timeStamp, intent, imageUrl);
    }
}
