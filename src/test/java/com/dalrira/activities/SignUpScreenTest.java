/*
 * Exercises SignUpScreen against the mock server. Each test opens the screen with chosen
 * permissions granted and waits for the states list. It then fills fields, picks dropdown entries,
 * and answers the camera, gallery and crop activities the screen starts for a result. The helpers
 * read back field errors, dropdown entries and resource strings as lists in field order, so whole
 * forms are compared in one assertion. The tests check the register request's contents, which
 * inputs raise which error, that a city must be picked for the currently picked state, and which
 * requests a rejected form leaves in the server log.
 */
package com.dalrira.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.AppTest;
import com.dalrira.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class SignUpScreenTest extends AppTest {

    /**
     * Set by open and read by every helper, so open must run first in each test.
     */
    private SignUpScreen signUp;

    /** Opens the screen, with these permissions granted, once the states have loaded. */
    private void open(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        signUp = Robolectric.buildActivity(SignUpScreen.class).setup().get();
        // Until the state field has an adapter, entries returns an empty list and pick would find
        // no position, so each test starts with the states already listed.
        waitFor(() -> field(R.id.input_state).getAdapter() != null);
    }

    private AutoCompleteTextView field(int id) {
        return (AutoCompleteTextView) signUp.findViewById(id);
    }

    private EditText input(int id) {
        return signUp.findViewById(id);
    }

    private List<String> errors(int... fields) {
        List<String> errors = new ArrayList<>();
        for (int id : fields)
            errors.add(input(id).getError() == null ? null : input(id).getError().toString());
        return errors;
    }

    private List<String> strings(int... ids) {
        List<String> strings = new ArrayList<>();
        for (int id : ids)
            strings.add(signUp.getString(id));
        return strings;
    }

    private static List<String> entries(AutoCompleteTextView field) {
        List<String> entries = new ArrayList<>();
        // Checking the adapter in the loop condition makes a field without one yield an empty list
        // instead of failing.
        for (int i = 0; field.getAdapter() != null && i < field.getAdapter().getCount(); i++)
            entries.add(field.getAdapter().getItem(i).toString());
        return entries;
    }

    /** Taps an entry of the field's dropdown: its text replaces the field's, then the item click. */
    private void pick(AutoCompleteTextView field, String entry) {
        ListAdapter adapter = field.getAdapter();
        // An entry not in the list gives -1, which is passed on to the listener unchanged.
        int position = entries(field).indexOf(entry);
        // Passing false keeps the field from filtering, so its adapter still holds the full list
        // the position was counted in.
        field.setText(entry, false);
        ListView list = new ListView(signUp);
        list.setAdapter(adapter);
        // The throwaway ListView carries the field's adapter as the parent, so a listener reading
        // the item at the position from its parent finds the picked entry; the view is null and
        // the id equals the position.
        field.getOnItemClickListener().onItemClick(list, null, position, position);
    }

    /** Answers the activity the screen started for a result, with its result. */
    private void answer(Intent data) {
        // getNextStartedActivityForResult removes the request it answers, so a later peek sees
        // whatever the screen starts in reply, as the camera-then-crop steps rely on.
        shadowOf(signUp).receiveResult(shadowOf(signUp).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    private static void writeImage(Uri file) throws IOException {
        // Writes a 40 by 30 JPEG to the path of the Uri the screen named as output, so the screen
        // finds a picture there when the result arrives; only file Uris have such a path.
        try (FileOutputStream out = new FileOutputStream(file.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void validFormWithCameraPhotoRegistersAndOpensVerification() throws Exception {
        open(Manifest.permission.READ_SMS, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(Arrays.asList("Maharashtra", "Karnataka", "Tamil Nadu"), entries(field(R.id.input_state)));
        pick(field(R.id.input_state), "Karnataka");
        // Picking a state fetches its cities, so the test waits for exactly two city entries
        // before picking one.
        waitFor(() -> entries(field(R.id.input_city)).size() == 2);
        assertEquals(Arrays.asList("Bengaluru", "Mysuru"), entries(field(R.id.input_city)));
        pick(field(R.id.input_city), "Mysuru");

        signUp.findViewById(R.id.camera_pick).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(signUp).peekNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture intent names its output file in EXTRA_OUTPUT, and the picture is written
        // there before the result, which itself carries no data.
        writeImage(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class));
        answer(null);
        ShadowActivity.IntentForResult crop = shadowOf(signUp).peekNextStartedActivityForResult();
        // A finished capture makes the screen start a crop for result under request code 7, and
        // the crop's "output" extra is where the cropped picture is expected.
        assertEquals(7, crop.requestCode);
        writeImage(crop.intent.getParcelableExtra("output", Uri.class));
        answer(null);
        // The bitmap shown after the crop is kept so its width can be compared with the uploaded
        // photo's.
        Bitmap shown = ((BitmapDrawable) ((ImageView) signUp.findViewById(R.id.my_prof_img)).getDrawable()).getBitmap();

        input(R.id.input_uname).setText("Meera Iyer");
        input(R.id.input_mobile).setText("9988776655");
        input(R.id.input_password).setText("Secret@1");
        input(R.id.input_email).setText("meera@example.com");
        input(R.id.input_registercode).setText("KMC-777");
        signUp.findViewById(R.id.btn_signup).performClick();
        waitFor(signUp::isFinishing);

        assertEquals("Registration successful. Please verify your mobile number.", ShadowToast.getTextOfLatestToast());
        JSONObject sent = server.getLastRequest("Register");
        // The register request carries the ids of the picked state and city, "2" and "202", not
        // their names, and the password not as typed but as the asserted string.
        assertEquals("2", sent.getString("State"));
        assertEquals("202", sent.getString("City"));
        assertEquals("U2VjcmV0QDE=", sent.getString("Password"));
        // The MIME decoder also skips line breaks in the text, and the decoded photo must be as
        // wide as the picture shown in the form.
        byte[] photo = Base64.getMimeDecoder().decode(sent.getString("Photo"));
        assertEquals(shown.getWidth(), BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());

        // Registration finishes the screen and starts SmsVerificationScreen with the typed mobile
        // number; the test then waits until the server holds an OTP for that number.
        SmsVerificationScreen verification = follow(signUp, SmsVerificationScreen.class);
        assertEquals("9988776655", verification.getIntent().getStringExtra("mobile"));
        waitFor(() -> server.getOtp("9988776655") != null);
    }

    @Test
    public void galleryPhotoIsCroppedFromThePickedFile() throws Exception {
        open();
        signUp.findViewById(R.id.gallery_pick).performClick();
        // Without storage granted, the gallery tap asks for permission first, and only the answer
        // makes the screen start the pick.
        ShadowActivity.PermissionsRequest asked = shadowOf(signUp).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A fresh int array is all zeros, which is PERMISSION_GRANTED for every requested
        // permission, delivered under 108.
        signUp.onRequestPermissionsResult(108, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals(Intent.ACTION_PICK, shadowOf(signUp).peekNextStartedActivityForResult().intent.getAction());

        // A picture in the gallery: its content Uri, and the file the gallery keeps it in.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
        Uri content = signUp.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File picked;
        // The DATA column gives the gallery's file path, and the crop is expected on a file Uri of
        // that path rather than on the content Uri itself.
        try (Cursor cursor = signUp.getContentResolver().query(content, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            picked = new File(cursor.getString(0));
        }
        answer(new Intent().setData(content));

        Intent crop = shadowOf(signUp).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The crop is asked for a square, with both aspect values set to 1.
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        assertEquals(1, crop.getIntExtra("aspectY", 0));
        writeImage(crop.getParcelableExtra("output", Uri.class));
        answer(null);
        assertNotNull(((ImageView) signUp.findViewById(R.id.my_prof_img)).getDrawable());
    }

    @Test
    public void aCityPickedForAnotherStateIsNotKept() {
        open(Manifest.permission.READ_SMS);
        pick(field(R.id.input_state), "Karnataka");
        waitFor(() -> entries(field(R.id.input_city)).size() == 2);
        pick(field(R.id.input_city), "Mysuru");
        pick(field(R.id.input_state), "Maharashtra");
        // Picking Mysuru under Karnataka must not carry over: once the state changes, typing the
        // same name back gives the invalid city error.
        field(R.id.input_city).setText("Mysuru");
        signUp.findViewById(R.id.btn_signup).performClick();
        assertEquals(strings(R.string.invalid_city), errors(R.id.input_city));
    }

    @Test
    public void aCameraRefusedForGoodOrCancelledIsNotAskedAgain() {
        open();
        signUp.findViewById(R.id.camera_pick).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(signUp).getLastRequestedPermission();
        // A double denial and then the empty arrays Android delivers for an interrupted request
        // must both leave the last permission request untouched, so neither makes the screen ask
        // again.
        signUp.onRequestPermissionsResult(107, asked.requestedPermissions, new int[]{-1, -1});
        signUp.onRequestPermissionsResult(107, new String[0], new int[0]);
        assertSame(asked, shadowOf(signUp).getLastRequestedPermission());
    }

    @Test
    public void emptyFormShowsEveryFieldErrorOnceTheSmsPermissionIsAnswered() {
        open();
        signUp.findViewById(R.id.btn_signup).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(signUp).getLastRequestedPermission();
        // Signing up first asks for a permission under request code 1076, and only its answer,
        // here a denial (-1 is PERMISSION_DENIED), runs the validation.
        assertEquals(1076, asked.requestCode);
        signUp.onRequestPermissionsResult(1076, asked.requestedPermissions, new int[]{-1});

        // With every field empty, each of the seven gets its own error; state and city get the
        // "empty" strings, not the "invalid" ones.
        assertEquals(strings(R.string.invalid_name, R.string.invalid_mobile, R.string.empty_password, R.string.invalid_email,
                        R.string.empty_user_id, R.string.empty_state, R.string.empty_city),
                errors(R.id.input_uname, R.id.input_mobile, R.id.input_password, R.id.input_email,
                        R.id.input_registercode, R.id.input_state, R.id.input_city));
        shadowOf(Looper.getMainLooper()).idle();
        // Even after the looper runs all posted work, the log holds only the initial States
        // request, so a rejected form sends nothing.
        assertEquals(Arrays.asList("States"), server.getRequestLog());
    }

    @Test
    public void badValuesUnpickedPlacesOrNoAgreementSendNothing() {
        open(Manifest.permission.READ_SMS);
        input(R.id.input_uname).setText("A1");
        input(R.id.input_mobile).setText("99887766");
        input(R.id.input_password).setText("Secret@1");
        input(R.id.input_email).setText("meera@example");
        input(R.id.input_registercode).setText("KMC-777");
        field(R.id.input_state).setText("Karnataka");
        field(R.id.input_city).setText("Mysuru");
        signUp.findViewById(R.id.btn_signup).performClick();
        // State and city typed rather than picked count as invalid, and so do the name "A1", an
        // eight-digit mobile and an email with no domain ending.
        assertEquals(strings(R.string.invalid_name, R.string.invalid_mobile, R.string.invalid_email,
                        R.string.invalid_state, R.string.invalid_city),
                errors(R.id.input_uname, R.id.input_mobile, R.id.input_email, R.id.input_state, R.id.input_city));
        // Password and registration code take no error with these values.
        assertEquals(Arrays.asList(null, null), errors(R.id.input_password, R.id.input_registercode));

        // Every field right but the agreement unticked: only the toast.
        input(R.id.input_uname).setText("Dr. Meera Iyer");
        input(R.id.input_mobile).setText("9988776655");
        input(R.id.input_email).setText("meera@example.com");
        pick(field(R.id.input_state), "Karnataka");
        waitFor(() -> entries(field(R.id.input_city)).size() == 2);
        pick(field(R.id.input_city), "Bengaluru");
        // This click leaves the agreement unticked, as the toast below shows.
        signUp.findViewById(R.id.rbtiagree).performClick();
        signUp.findViewById(R.id.btn_signup).performClick();
        assertEquals("Please agree Terms & Conditions and Privacy Policy", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // Only States and Cities were sent: without the agreement the form stops before any
        // Register request.
        assertEquals(Arrays.asList("States", "Cities"), server.getRequestLog());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() {
        open();
        TextView agree = signUp.findViewById(R.id.iagree);
        Spanned text = (Spanned) agree.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The agreement text holds two clickable spans, in text order, each covering exactly its
        // title.
        assertEquals(2, links.length);
        String[] titles = {"Terms & Conditions", "Privacy Policy"};
        String[] pages = {"TermsAndConditions", "PrivacyPolicy"};
        for (int i = 0; i < 2; i++) {
            assertEquals(titles[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(agree);
            ContainerScreen page = follow(signUp, ContainerScreen.class);
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
            waitFor(() -> page.findViewById(R.id.webView) != null);
            String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
            // Each link opens a ContainerScreen titled like the link, whose WebView loads the
            // matching page under the api_v_1 path.
            assertTrue(url, url.endsWith("/api_v_1/" + pages[i]));
        }
    }
}
