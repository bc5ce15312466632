/*
 * Checks that a token refresh stores the current Firebase token under regId and sends it, with the
 * device type and id, in a Pushnotification request to the test server.
 */
package com.dalrira.service;

import static org.junit.Assert.assertEquals;

import com.dalrira.AppTest;
import com.dalrira.global.AppPreference;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class FireBaseInstanceIdServiceTest extends AppTest {

    @Test
    public void aNewTokenIsSavedAndSentWithTheDevice() throws Exception {
        Robolectric.setupService(FireBaseInstanceIdService.class).onTokenRefresh();
        // The request may arrive after onTokenRefresh returns, so the test waits until the server
        // log names Pushnotification before reading the stored value and the last request.
        waitFor(() -> server.getRequestLog().contains("Pushnotification"));

        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, AppPreference.getInstance(RuntimeEnvironment.getApplication()).getString("regId"));
        JSONObject sent = server.getLastRequest("Pushnotification");
        assertEquals(Arrays.asList(token, "Android", "a1b2c3d4e5f60789"), Arrays.asList(sent.getString("PushnotificationID"),
                sent.getString("MobileType"), sent.getString("DeviceID")));
    }
}
