/*
 * Base for tests of ContainerScreen's fragments. signIn posts Login to the server and writes the
 * token, name, photo and user id into AppPreference, so a later open(title) starts ContainerScreen
 * with the comingfrom extra as an already signed-in user. dialogText and goOffline are the
 * read-out and the switch that subclasses use to check the message dialog and the offline path.
 */
package com.dalrira.Fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.dalrira.AppTest;
import com.dalrira.R;
import com.dalrira.activities.ContainerScreen;
import com.dalrira.global.AppConstants;
import com.dalrira.global.AppPreference;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** Screens of ContainerScreen, opened for a user signed in at the backend stand-in. */
public abstract class ScreenTest extends AppTest {

    protected AppPreference preferences() {
        // Keyed on the Robolectric application, which the activities under test also run in.
        return AppPreference.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Signs a seed user in at the stand-in and stores what sign-in and VerifyUser store. */
    protected void signIn(String mobile, String password, String doctorId) throws Exception {
        // The password goes through AppConstants.encodePassword before sending; the reply's token
        // and user_data fields feed the preferences below.
        JSONObject reply = post("Login", new JSONObject().put("UserName", mobile).put("Password", AppConstants.encodePassword(password)));
        preferences().putString("Token", reply.getString("token"));
        preferences().putString("username", reply.getJSONObject("user_data").getString("name"));
        preferences().putString("userpic", reply.getJSONObject("user_data").getString("photo"));
        // userid comes from the caller rather than from the reply.
        preferences().putString("userid", doctorId);
    }

    protected void signIn() throws Exception {
        // The default seed user, with user id 1.
        signIn("9876543210", "Doctor@123", "1");
    }

    /** The text of the message dialog showing, or "". */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog yet, or a latest dialog without a ratehint view, gives "" instead of throwing;
        // a dialog that is no longer showing also gives "".
        TextView hint = dialog == null ? null : dialog.findViewById(R.id.ratehint);
        return hint != null && dialog.isShowing() ? hint.getText().toString() : "";
    }

    protected void goOffline() {
        // Clearing the active network info makes the device look offline to the screens opened
        // afterwards.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** ContainerScreen opened on a menu title, as HomeScreen opens it. */
    protected ContainerScreen open(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerScreen.class).putExtra("comingfrom", title);
        // setup runs create, start and resume, so the fragment for the title is in place when this
        // returns.
        return Robolectric.buildActivity(ContainerScreen.class, intent).setup().get();
    }
}
