/*
 * Runs a sign-up form that collects name, password, mobile, email, registration code, state, city
 * and an optional profile photo, and posts them as JSON to a Register endpoint. On start it wires
 * the views, builds a terms sentence with two tappable links, and loads the state list. Picking a
 * state clears the city lists and loads that state's cities, and picking a city records its id;
 * validation checks both ids and registration sends them. A photo comes from the camera (request
 * 100) or the gallery (request 2), goes to a crop app (request 7), and the cropped bitmap is kept
 * as Base64 JPEG text. Each network call sends Handler message 1 to show a progress dialog and
 * message 2 from its response and error listeners to dismiss it.
 */
package com.dalrira.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.dalrira.ApiRequest;
import com.dalrira.AuthFailureError;
import com.dalrira.ColorHelper;
import com.dalrira.PermissionHelper;
import com.dalrira.R;
import com.dalrira.RequestError;
import com.dalrira.RequestRetryPolicy;
import com.dalrira.Response;
import com.dalrira.global.AppConstants;
import com.dalrira.global.FineApplication;
import com.dalrira.util.NetworkManager;
import com.dalrira.util.ValidationUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch on view id handles the sign-in and sign-up buttons, the camera and gallery
 * pickers and the agree image.
 */
public class SignUpScreen extends AppCompatActivity implements
        View.OnClickListener, TextWatcher

{

    private static final String TAG = SignUpScreen.class.getSimpleName();
    private TextView agreeText;
    private ImageView agreeCheckImage;
    private CheckBox conditionCheckBox;
    /**
     * These input fields are assigned in setupSelectionBehavior, not directly in onCreate, so they
     * stay null until onCreate has called it.
     */
    private EditText nameInput,emailInput;
    private AutoCompleteTextView stateInput, cityInput;
    private EditText passwordInput;
    private EditText mobileInput,registerCodeInput;
    private Typeface typefaceRegular;
    private Typeface typefaceBold;
    private File imageFile;
    /**
     * Set when the camera is launched, passed to cropImage when result 100 arrives, and set back
     * to null once a crop result (request 7) has been handled.
     */
    private Uri cameraImageUri;
    private String imageName = "";
    private ImageView profileImage;
    /**
     * Holds the Base64 text of the last successfully cropped photo; until a crop succeeds it keeps
     * its initial value, and that is what registration sends as Photo.
     */
    private String photoBase64 = "";
    /**
     * stateNames and stateIds are parallel lists: fetchStates appends a name and its id in the
     * same loop step, so index i of one matches index i of the other.
     */
    private ArrayList<String> stateNames;
    private ArrayList<String> stateIds;
    /**
     * Assigned to this activity in onCreate and used for dialogs, toasts, permission requests and
     * content resolver queries, so none of those may run before onCreate.
     */
    private Context context;
    /**
     * cityNames and cityIds follow the same index pairing as the state lists, and clearCityLists
     * empties both together and drops the picked city.
     */
    private ArrayList<String> cityNames;
    private ArrayList<String> cityIds;
    /**
     * Starts true to match the checked image that onCreate sets; the agree image click flips both
     * together, and attemptRegistration refuses to proceed while it is false.
     */
    private boolean agreed = true;

    /**
     * Both stay null until a suggestion is picked from the dropdown, and validation treats null as
     * invalid even when text is typed. clearCityLists resets selectedCityId, while selectedStateId
     * changes only when a new state is picked; editing the state text leaves it as it was.
     */
    private String selectedCityId, selectedStateId;

    /**
     * Built with the no-argument constructor while the activity object is created on the main
     * thread, so it binds to the main looper and its messages run on the UI thread.
     */
    Handler handler = new Handler() {
        // Holds the one progress dialog; case 1 dismisses an existing one before creating a new
        // one, so back-to-back requests do not stack dialogs.
        Dialog dialog;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (dialog != null)
                        dialog.dismiss();
                    // Needs context, so message 1 may only be sent after onCreate has set it;
                    // fetchStates is first called after that assignment.
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.progressview);
                    // A transparent window background makes only the progressview layout visible,
                    // without the default dialog frame.
                    dialog.getWindow().setBackgroundDrawableResource(
                            android.R.color.transparent);
                    dialog.show();
                    break;
                case 2:
                    // Dismisses whichever dialog case 1 created most recently.
                    dialog.dismiss();
                    break;
            }
        }
    };
    /**
     * File URI the crop app writes into; cropImage replaces it on every call, and the request 7
     * result reads the bitmap from it.
     */
    private Uri cropOutputUri;

    /**
     * Builds, but does not create, a file under the public Pictures/DALRIRA directory. Type 1
     * gives IMG_<yyyyMMdd_HHmmss>.jpg, type 3 gives VID_<stamp>.mp4, and any other type returns
     * null. It also returns null when the directory cannot be made. Two calls within the same
     * second produce the same name.
     */
    private static File createMediaFile( int type) {

        File mediaFile = null;

        File mediaStorageDirectory = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"DALRIRA");

        // Create the storage directory if it does not exist
        if (!mediaStorageDirectory.exists()) {
            if (!mediaStorageDirectory.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat(
                "yyyyMMdd_HHmmss").format(new Date());

        if (type == 1) {
            mediaFile = new File(mediaStorageDirectory.getPath()
                    + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == 3) {
            mediaFile = new File(mediaStorageDirectory.getPath()
                    + File.separator + "VID_" + timeStamp + ".mp4");
        }

        return mediaFile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_sign_up_screen);

        typefaceRegular = AppConstants.getTypeface(this, AppConstants.FONT_PRIMARY);
        typefaceBold = AppConstants.getTypeface(this, AppConstants.FONT_SECONDARY);

        context = SignUpScreen.this;

        agreeText = (TextView) findViewById(R.id.iagree);

        agreeCheckImage = (ImageView) findViewById(R.id.rbtiagree);
        // Starts checked so the icon agrees with the initial value of agreed.
        agreeCheckImage.setImageResource(R.drawable.checked);
        agreeText.setTypeface(typefaceRegular);

        // The string resource must contain the exact phrases "Terms & Conditions" and "Privacy
        // Policy"; if one is missing, indexOf returns -1 and setSpan throws because of the
        // negative start.
        String agreementText =  getString(R.string.termCondition);
        SpannableString ss = new SpannableString (agreementText);

        // Opens ContainerScreen with comingfrom naming the page and outside set to true, but only
        // when a network is available; otherwise it shows the network toast.
        ClickableSpan myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (NetworkManager.isNetworkAvailable(context)) {

                    startActivity(new Intent(context, ContainerScreen.class)
                            .putExtra("comingfrom", "Terms & Conditions").putExtra("outside",true));
                } else {
                    AppConstants.showToast(context,getString(R.string.please_check_your_network_connection));
                }
            }
        };
        // The span covers the phrase from its first index to that index plus its length, 18
        // characters for "Terms & Conditions"; if the phrase starts at 30, the range is 30 to 48
        // (end exclusive).
        ss.setSpan(myClickableSpan, agreementText.indexOf("Terms & Conditions"), agreementText.indexOf("Terms & Conditions")+"Terms & Conditions".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The color and underline spans reuse the same range as the click span, so the tappable
        // text is also the highlighted text.
        ForegroundColorSpan fcs = new ForegroundColorSpan(ColorHelper.getColor(context,R.color.colorPrimaryDark));
        ss.setSpan(fcs, agreementText.indexOf("Terms & Conditions"), agreementText.indexOf("Terms & Conditions")+"Terms & Conditions".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        UnderlineSpan underline = new UnderlineSpan();
        ss.setSpan(underline, agreementText.indexOf("Terms & Conditions"), agreementText.indexOf("Terms & Conditions")+"Terms & Conditions".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        ClickableSpan myClickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (NetworkManager.isNetworkAvailable(context)) {

                    startActivity(new Intent(context, ContainerScreen.class)
                            .putExtra("comingfrom", "Privacy Policy").putExtra("outside",true));
                } else {
                    AppConstants.showToast(context,getString(R.string.please_check_your_network_connection));
                }
            }
        };
        // Same pattern for "Privacy Policy", which is 14 characters long, so a start of 53 gives
        // the range 53 to 67.
        ss.setSpan(myClickableSpan1, agreementText.indexOf("Privacy Policy"), agreementText.indexOf("Privacy Policy")+"Privacy Policy".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fcs1 = new ForegroundColorSpan(ColorHelper.getColor(context,R.color.colorPrimaryDark));
        ss.setSpan(fcs1, agreementText.indexOf("Privacy Policy"), agreementText.indexOf("Privacy Policy")+"Privacy Policy".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        UnderlineSpan underline1 = new UnderlineSpan();
        ss.setSpan(underline1, agreementText.indexOf("Privacy Policy"), agreementText.indexOf("Privacy Policy")+"Privacy Policy".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpans would be drawn but taps on them would not
        // reach onClick.
        agreeText.setMovementMethod(LinkMovementMethod.getInstance());
        agreeText.setText(ss);
        agreeCheckImage.setOnClickListener(this);

        TextView tvSignUpText = (TextView) findViewById(R.id.textsignup);
        TextView btnSignup = (TextView) findViewById(R.id.btn_signup);
        TextView btnSignin = (TextView) findViewById(R.id.btn_signin);
        profileImage = (ImageView) findViewById(R.id.my_prof_img);
        // Must run before the setTypeface calls below, because it is what assigns nameInput,
        // passwordInput and the other input fields.
        setupSelectionBehavior();

        TextView tv_otp_mobile_hint = (TextView) findViewById(R.id.mobile_otp_hint);

        conditionCheckBox = (CheckBox) findViewById(R.id.chk_condition);

        btnSignup.setOnClickListener(this);
        btnSignin.setOnClickListener(this);
        findViewById(R.id.camera_pick).setOnClickListener(this);
        findViewById(R.id.gallery_pick).setOnClickListener(this);

        tv_otp_mobile_hint.setTypeface(typefaceRegular);
        conditionCheckBox.setTypeface(typefaceRegular);
        tvSignUpText.setTypeface(typefaceRegular);
        btnSignin.setTypeface(typefaceRegular);
        nameInput.setTypeface(typefaceRegular);
        emailInput.setTypeface(typefaceRegular);
        registerCodeInput.setTypeface(typefaceRegular);
        passwordInput.setTypeface(typefaceRegular);
        mobileInput.setTypeface(typefaceRegular);
        cityInput.setTypeface(typefaceRegular);
        stateInput.setTypeface(typefaceRegular);
        btnSignup.setTypeface(typefaceRegular);

        // The four lists are created before the item click listeners and fetchStates, since the
        // state response appends to them and the click handlers read them.
        stateNames = new ArrayList<>();
        cityNames = new ArrayList<>();
        cityIds = new ArrayList<>();
        stateIds = new ArrayList<>();
        setupItemClickListeners();


        // fetchStates is called only here, so if the device is offline at creation the state
        // dropdown stays empty for the life of this activity.
        if (NetworkManager.isNetworkAvailable(context)) {
            fetchStates();
        } else {
            AppConstants.showToast(context,getString(R.string.please_check_your_network_connection));
        }

        // Any change to the state text empties the city field and the city lists, so a city id
        // from a different state cannot stay selected.
        stateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cityInput.setText("");
                clearCityLists();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // AutoCompleteTextView raises thresholds below 1 to 1, so suggestions appear once one
        // character is typed.
        stateInput.setThreshold(0);
        cityInput.setThreshold(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the camera, gallery or crop app, so each
        // return records another "Registration" view.
        FineApplication.getInstance().trackScreenView("Registration");
    }

    /**
     * The click position refers to the adapter's filtered list, not to stateNames, so both
     * listeners map the displayed text back to an id with indexOf. For example, if typing narrows
     * the list to two entries, position 1 may be entry 12 of stateNames.
     */
    private void setupItemClickListeners() {
        stateInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                String selectedState = parent.getItemAtPosition(position).toString();

                clearCityLists();

                // The adapter holds the same strings that fetchStates stored, so indexOf finds a
                // match; if two names were equal, the first index and its id would win.
                int indexValue = stateNames.indexOf(selectedState);

                selectedStateId = stateIds.get(indexValue);
                if (NetworkManager.isNetworkAvailable(context)) {
                    // The cities request body is the single field stateid; a JSONException from
                    // put is ignored and the body is sent as built.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("stateid", selectedStateId);
                    } catch (JSONException e) {
                    }

                    // clearCityLists has already emptied the city lists, so the response appends
                    // only this state's cities.
                    fetchCities(json.toString());
                } else {
                    AppConstants.showToast(context,getString(R.string.please_check_your_network_connection));
                }
            }
        });
        cityInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                String selectedCityName = parent.getItemAtPosition(position).toString();
                int indexValue = cityNames.indexOf(selectedCityName);
                // Stored id is what validateCity checks and what registration sends as City.
                selectedCityId = cityIds.get(indexValue);
            }
        });
    }

    /**
     * Finds the seven inputs and, for the five plain EditTexts, blocks the selection toolbar and
     * long press so copy and paste cannot be used; the state and city fields keep the default
     * behavior.
     */
    private void setupSelectionBehavior() {
        nameInput = (EditText) findViewById(R.id.input_uname);
        passwordInput = (EditText) findViewById(R.id.input_password);
        mobileInput = (EditText) findViewById(R.id.input_mobile);
        emailInput = (EditText) findViewById(R.id.input_email);
        registerCodeInput = (EditText) findViewById(R.id.input_registercode);
        stateInput = (AutoCompleteTextView) findViewById(R.id.input_state);
        cityInput = (AutoCompleteTextView) findViewById(R.id.input_city);

        // Returning false from onCreateActionMode cancels the action mode, so the cut/copy/paste
        // bar never appears.
        nameInput.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {
            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item) {
                return false;
            }

            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                return false;
            }
        });

        // Turning off long click and selectable text stops the long press that would otherwise
        // start selection.
        nameInput.setLongClickable(false);
        nameInput.setTextIsSelectable(false);

        // The same refusing callback and long-click settings are repeated for the password,
        // mobile, email and registration code fields.
        passwordInput.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {
            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item) {
                return false;
            }

            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                return false;
            }
        });

        passwordInput.setLongClickable(false);
        passwordInput.setTextIsSelectable(false);

        mobileInput.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {
            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item) {
                return false;
            }

            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                return false;
            }
        });

        mobileInput.setLongClickable(false);
        mobileInput.setTextIsSelectable(false);

        emailInput.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {
            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item) {
                return false;
            }

            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                return false;
            }
        });

        emailInput.setLongClickable(false);
        emailInput.setTextIsSelectable(false);

        registerCodeInput.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {
            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item) {
                return false;
            }

            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                return false;
            }
        });

        registerCodeInput.setLongClickable(false);
        registerCodeInput.setTextIsSelectable(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_signin:

                // Opens the login screen and finishes this one, so Back does not return to the
                // sign-up form.
                startActivity(new Intent(this, LoginScreen.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();

                break;

            case R.id.btn_signup:

                // Registration goes ahead only when READ_SMS is already granted; otherwise the
                // request uses code 1076, and the permission result then calls
                // attemptRegistration.
                if (!hasSmsPermission()) {
                    PermissionHelper.requestPermissions((Activity)SignUpScreen.this, AppConstants.SMS_PERMISSIONS, 1076);
                } else {
                    attemptRegistration();
                }
                break;
            case R.id.camera_pick:

                if (!hasCameraPermissions()) {
                    PermissionHelper.requestPermissions((Activity) context, AppConstants.CAMERA_PERMISSIONS, 107);
                } else {
                    // The camera writes the full-size picture to this file through EXTRA_OUTPUT,
                    // and result 100 crops it from cameraImageUri rather than from the returned
                    // intent.
                    imageFile = createMediaFile(1);
                    imageName = imageFile.getName();
                    cameraImageUri = Uri.fromFile(imageFile);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.gallery_pick:

                if (!hasStoragePermission()) {
                    PermissionHelper.requestPermissions((Activity) context, AppConstants.STORAGE_PERMISSIONS, 108);
                } else {
                    // Picks from the external images collection; the result arrives as request
                    // code 2.
                    Intent inte = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(inte, 2);
                }
                break;

            case R.id.rbtiagree:
                // The icon and the agreed flag change together, so the picture always shows the
                // state that validation checks.
                if (agreed) {
                    agreeCheckImage.setImageResource(R.drawable.unchecked);
                    agreed = false;
                } else {
                    agreeCheckImage.setImageResource(R.drawable.checked);
                    agreed = true;
                }

                break;
            case R.id.back_icon:

                finish();

                break;
        }
    }

    private boolean hasCameraPermissions() {
        // The camera path needs storage write access as well, because the photo file is created in
        // the shared Pictures directory.
        return hasPermission(Manifest.permission.CAMERA) &&
                hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    private boolean hasStoragePermission() {
        return hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    private boolean hasPermission(String permission) {
        // On API 22 and below, permissions are granted at install time, so the runtime check is
        // skipped and the method returns true.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ||
                ColorHelper.checkSelfPermission(context, permission) ==
                        PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Runs every check without returning early, so one tap shows all field errors at once; for
     * example, an empty name and a bad email are both flagged together. The password and
     * registration code are checked only for emptiness.
     */
    private void attemptRegistration() {
        boolean error = false;

        if (!ValidationUtils.validateName(this, nameInput)) {
            error = true;
        }
        if (ValidationUtils.isEmpty(passwordInput,
                getString(R.string.empty_password))) {
            error = true;
        }
        if (!ValidationUtils.validateEmail(this, emailInput)) {
            error = true;
        }
        if (ValidationUtils.isEmpty(registerCodeInput,
                getString(R.string.empty_user_id))) {
            error = true;
        }
        if (!ValidationUtils.isValidMobile(this, mobileInput,
                getString(R.string.invalid_mobile))) {
            error = true;
        }
        if (!validateState()) {
            error = true;
        }
        if (!validateCity()) {
            error = true;
        }
        if (!agreed) {
            AppConstants.showToast(context,"Please agree Terms & Conditions and Privacy Policy");
            error = true;
        }


        if (!error) {

            // The body carries whatever encodePassword returns for the trimmed password, not the
            // typed text itself.
            String strpass = AppConstants.encodePassword(passwordInput.getText().toString()
                    .trim());

            if (NetworkManager.isNetworkAvailable(this)) {
                // The device's ANDROID_ID setting is sent as DeviceID.
                String android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                JSONObject json = new JSONObject();
                try {
                    json.put("MobileType", "Android");
                    json.put("DeviceID", android_id);
                    json.put("Mobile", mobileInput.getText().toString().trim());
                    json.put("Password", strpass);
                    json.put("MobileType", "Android");
                    json.put("Name", nameInput.getText().toString().trim());
                    json.put("EmailID", emailInput.getText().toString().trim());
                    json.put("RegistrationCode", registerCodeInput.getText().toString().trim());
                    // State and City send the ids picked from the dropdowns, not the typed names;
                    // validation has already made sure neither is null.
                    json.put("State", selectedStateId);
                    json.put("City", selectedCityId);
                    json.put("Photo", photoBase64);

                } catch (JSONException e) {
                }
                String body = json.toString();
                // The trimmed mobile number is passed separately so a successful response can hand
                // it to SMS verification.
                registerUser(body, mobileInput.getText().toString().trim());

            } else {
                AppConstants.showToast(context,getString(R.string.please_check_your_network_connection));
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a gallery result, this first block resolves the picked item's DATA column to a file
        // path and fills imageFile and imageName; the second block below then crops it, and
        // cropPickedImage repeats the same lookup.
        if(requestCode == 100) {
        }else if(requestCode == 2) {
            if (data != null && resultCode == RESULT_OK) {
                Uri contentURI = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = context.getContentResolver().query(contentURI, filePathColumn, null, null, null);
                cursor.moveToFirst();
                String imagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();
                imageFile = new File(imagePath);
                imageName = imageFile.getName();
                BitmapFactory.decodeFile(imageFile.toString());
            }
        }
        // Only RESULT_OK results go further, so a cancelled camera, gallery or crop leaves
        // photoBase64 and the profile image unchanged.
        if (resultCode == RESULT_OK) {

            if (requestCode == 100) {
                if (resultCode == RESULT_OK) {
                    // The camera result carries no image data here; the picture is in the file
                    // passed as EXTRA_OUTPUT, so the crop starts from cameraImageUri.
                    cropImage(cameraImageUri);
                }
            } else if (requestCode == 2) {
                if (data != null) {
                    if (resultCode == RESULT_OK) {

                        cropPickedImage(data);

                    }
                }
            } else if (requestCode == 7) {
                if (resultCode == RESULT_OK) {
                    Bitmap bitmap = null;
                    try {
                        // An IOException leaves bitmap null, which the check below turns into a
                        // toast and an early return.
                        bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), cropOutputUri);
                    } catch (IOException e) {
                    }
                    // Cleared whether or not the bitmap could be read, so each new camera capture
                    // needs a fresh URI from the click handler.
                    cameraImageUri = null;
                    if (bitmap == null) {
                        AppConstants.showToast(context, "The cropped photo could not be read.");
                        return;
                    }

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Quality 100 keeps the full JPEG; Base64 turns every 3 bytes into 4
                    // characters, so a 30,000-byte JPEG becomes 40,000 characters before the line
                    // breaks that the DEFAULT flag inserts.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] save = stream.toByteArray();
                    photoBase64 = android.util.Base64.encodeToString(save, android.util.Base64.DEFAULT);
                    profileImage.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Turns a gallery content URI into a file URI through the MediaStore DATA column before
     * cropping; it returns false on every path, and onActivityResult does not use the result.
     */
    private boolean cropPickedImage(Intent data) {
        Uri contentURI = data.getData();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentURI, filePathColumn, null, null, null);
        cursor.moveToFirst();
        String imagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
        cursor.close();
        imageFile = new File(imagePath);

        Uri someUri = Uri.fromFile(imageFile);
        cropImage(someUri);
        return false;
    }

    /**
     * Asks an external app to crop the image to a 1:1 aspect and write it to a new file in
     * Pictures/DALRIRA. The result returns as request code 7 and is read from cropOutputUri. If no
     * app handles the crop action, ActivityNotFoundException is caught and only a toast is shown.
     */
    private void cropImage(Uri picUri) {
        try {
            //call the standard crop action intent (the user
            //device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");

            //set crop properties
            cropIntent.putExtra("crop", "true");
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);


            //retrieve data on return
            cropIntent.putExtra("return-data", true);

            File f;
            f = createMediaFile(1);
            // Each call replaces the previous URI, so only the newest crop's file is read when
            // request 7 returns.
            if(cropOutputUri != null){
                cropOutputUri = null;
            }
           cropOutputUri = Uri.fromFile(f);

            cropIntent.putExtra("output", cropOutputUri);

            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, 7);
        }
        catch(ActivityNotFoundException anfe){
            //display an error message
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            AppConstants.showToast(context, errorMessage);
        }
    }

    /**
     * Gives two different errors: empty_state when the field is blank, and invalid_state when text
     * was typed but no suggestion has been picked yet. For example, typing a full state name
     * without tapping it still leaves selectedStateId null on the first attempt.
     */
    private boolean validateState() {
        boolean valid = true;
        if (stateInput.getText().toString().trim().isEmpty() || (selectedStateId == null)) {

            if(stateInput.getText().toString().trim().isEmpty()){
                ValidationUtils.showError(getString(R.string.empty_state), stateInput );
            } else if (selectedStateId == null) {
                ValidationUtils.showError(getString(R.string.invalid_state), stateInput );
            }
            valid = false;
        }

        return valid;
    }
    /**
     * Because clearCityLists resets selectedCityId on every state change, picking a new state
     * always forces a fresh city pick before this passes.
     */
    private boolean validateCity() {
        boolean valid = true;
        if (cityInput.getText().toString().trim().isEmpty() || (selectedCityId == null)) {
            if(cityInput.getText().toString().trim().isEmpty()){
                ValidationUtils.showError(getString(R.string.empty_city), cityInput );
            } else if (selectedCityId == null) {
                ValidationUtils.showError(getString(R.string.invalid_city), cityInput );
            }
            valid = false;
        }

        return valid;
    }

    /**
     * Each denied permission is requested again with the same code, unless the user asked not to
     * be asked again or the answer came back empty. Code 107 reads both grantResults[0] and [1],
     * so it relies on CAMERA_PERMISSIONS having two entries. Code 1076 continues to
     * attemptRegistration whether or not READ_SMS was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 107:
                // With both permissions granted, this repeats the camera launch from onClick,
                // including creating the file and setting cameraImageUri.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    imageFile = createMediaFile(1);
                    imageName = imageFile.getName();
                    cameraImageUri = Uri.fromFile(imageFile);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    startActivityForResult(intent, 100);
                } else if (grantResults.length > 0 && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    PermissionHelper.requestPermissions((Activity) context, AppConstants.CAMERA_PERMISSIONS, 107);
                }
                return;
            case 108:
                // Only the first result is checked; when it is granted, the gallery picker opens
                // as request 2, as it does from onClick.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);
                } else if (grantResults.length > 0 && shouldShowRequestPermissionRationale(AppConstants.STORAGE_PERMISSIONS[0])) {
                    PermissionHelper.requestPermissions((Activity) context, AppConstants.STORAGE_PERMISSIONS, 108);
                }
                return;
            // Checks only grantResults[0] and requests CAPTURE_PERMISSIONS again under the same
            // code when a rationale should be shown.
            case 109:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imageFile = createMediaFile(1);
                    imageName = imageFile.getName();
                    Uri someUri = Uri.fromFile(imageFile);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, someUri);
                    startActivityForResult(intent, 100);
                } else if (grantResults.length > 0 && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    PermissionHelper.requestPermissions((Activity) context, AppConstants.CAPTURE_PERMISSIONS, 109);
                }
                return;
            case 1076:
                attemptRegistration();
                break;

        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The progress dialog opens before the request, and both the response listener and the error
     * listener send message 2 to close it.
     */
    private void fetchStates() {

        handler.sendMessage(handler.obtainMessage(1));

        final String url = "https://api.example/api_v_1/"+ AppConstants.STATES_ENDPOINT;

        // POST with no body override; the list comes back as a JSON string that onResponse parses
        // itself.
        ApiRequest jsonObjReq = new ApiRequest(Request.Method.POST,
                url, new Response.ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so a malformed response that throws
                // inside the try block still closes it.
                handler.sendMessage(handler.obtainMessage(2));
                if (response != null) {
                    if (response.length() > 0) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            String status = jsonResponse.getString("status");
                            String success = jsonResponse.getString("success");

                            // The list is filled only when success is "true" and status is
                            // STATESUCC, both compared without regard to case.
                            if (success.equalsIgnoreCase("true") && status.equalsIgnoreCase("STATESUCC")) {
                                JSONArray dataArray = jsonResponse
                                        .getJSONArray("data");

                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject dataobject = dataArray
                                            .getJSONObject(i);

                                    String stateId = dataobject
                                            .getString("state_id");
                                    // Names go through formatName before being stored, and the
                                    // item click lookup matches against these formatted names.
                                    String stateName = AppConstants.formatName(dataobject.getString("state_name"));
                                    stateNames.add(stateName);
                                    stateIds.add(stateId);
                                }
                            } else if (success.equalsIgnoreCase("false") && status.equalsIgnoreCase(getString(R.string.invaliduser))) {
                                AppConstants.showToast(context,getString(R.string.invaliduser));
                            } else {
                                AppConstants.showToast(context,getString(R.string.invaliduser));
                            }

                            // The adapter is built even after a failure, in which case the
                            // dropdown shows whatever stateNames already holds.
                            ArrayAdapter adapter = new ArrayAdapter<>
                                    (SignUpScreen.this, R.layout.spinner_dropdown_item, stateNames);
                            stateInput.setAdapter(adapter);

                        } catch (JSONException e) {
                        }

                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {
                handler.sendMessage(handler.obtainMessage(2));
            }
        }) {

        };
        jsonObjReq.setRetryPolicy(new RequestRetryPolicy(
                AppConstants.REQUEST_TIMEOUT, 0,
                1.0F));
        // Clearing the whole request cache before queuing makes this response come from the server
        // instead of a stored copy.
        FineApplication.getInstance().getRequestQueue().getCache().clear();
        FineApplication.getInstance().addToRequestQueue(jsonObjReq, "states");
    }
    /**
     * Public, and called both from the state text watcher and from a state pick, so the city lists
     * are empty before any new city response arrives.
     */
    public void clearCityLists(){
        cityNames.clear();
        cityIds.clear();
        selectedCityId = null;
    }
    /**
     * body is the JSON built in the state click listener; the getBody and getBodyContentType
     * overrides send it as the POST payload.
     */
    private void fetchCities(final String body) {

        handler.sendMessage(handler.obtainMessage(1));

        final String url = "https://api.example/api_v_1/"+ AppConstants.CITIES_ENDPOINT;


        ApiRequest jsonObjReq = new ApiRequest(Request.Method.POST,
                url, new Response.ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                handler.sendMessage(handler.obtainMessage(2));
                if (response != null) {
                    if (response.length() > 0) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            String status = jsonResponse.getString("status");
                            String success = jsonResponse.getString("success");

                            // Any status other than NORECRDFOUND is accepted with success true;
                            // success true with NORECRDFOUND falls to the last branch and shows
                            // the invaliduser toast, leaving the city list empty.
                            if (success.equalsIgnoreCase("true") &&
                                    !status.equalsIgnoreCase("NORECRDFOUND")) {
                                JSONArray dataArray = jsonResponse
                                        .getJSONArray("data");

                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject dataobject = dataArray
                                            .getJSONObject(i);

                                    String cityId = dataobject.getString("city_id");
                                    String cityName = AppConstants.formatName(dataobject.getString("city_name"));
                                    cityNames.add(cityName);
                                    cityIds.add(cityId);
                                }
                            } else if (success.equalsIgnoreCase("false") && status.equalsIgnoreCase(getString(R.string.invaliduser))) {
                                AppConstants.showToast(context, getString(R.string.invaliduser));
                            } else {
                                AppConstants.showToast(context,getString(R.string.invaliduser));
                            }

                            // A new adapter is set after each fetch because cityNames was cleared
                            // and refilled for the newly picked state.
                            ArrayAdapter adapter = new ArrayAdapter<>
                                    (SignUpScreen.this, R.layout.spinner_dropdown_item, cityNames);
                            cityInput.setAdapter(adapter);

                        } catch (JSONException e) {
                        }

                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {
                handler.sendMessage(handler.obtainMessage(2));

            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                return body.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };
        FineApplication.getInstance().getRequestQueue().getCache().clear();
        // Along with clearing the cache, this keeps the city list from being stored for later
        // requests.
        jsonObjReq.setShouldCache(false);
        FineApplication.getInstance().addToRequestQueue(jsonObjReq, "getCity");
    }

    /**
     * Sends the registration JSON; on success it opens SMS verification for mobileNo in a fresh
     * task and finishes this screen.
     */
    private void registerUser(final String body, final String mobileNo) {

        handler.sendMessage(handler.obtainMessage(1));

        final String url1 = "https://api.example/api_v_1/";
        final String url =  url1 + "Register";

        ApiRequest jsonObjReq = new ApiRequest(Request.Method.POST,
                url, new Response.ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                handler.sendMessage(handler.obtainMessage(2));
                if (response != null) {

                    if (response.length() > 0) {

                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // The server message is run through formatMessage and shown as a toast
                            // on success and failure alike.
                            String message = ValidationUtils
                                    .formatMessage(jsonResponse.getString("message"));
                            String status = jsonResponse.getString("status");
                            String success = jsonResponse.getString("success");
                            // checking for success flag

                            if (success.equalsIgnoreCase("true") && status.equals("USRCRTSUCC")) {
                                // NEW_TASK with CLEAR_TASK starts SMS verification as the root of
                                // a new task, so Back cannot return to the sign-up form.
                                startActivity(new Intent(context,SmsVerificationScreen.class)
                                        .putExtra("mobile",mobileNo)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                finish();
                            }

                            AppConstants.showToast(context,message);

                        } catch (JSONException e) {

                        }

                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {
                // On a network error the dialog closes, no toast appears, and the form keeps its
                // values for another try.
                handler.sendMessage(handler.obtainMessage(2));
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                return body.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };
        FineApplication.getInstance().getRequestQueue().getCache().clear();
        FineApplication.getInstance().addToRequestQueue(jsonObjReq, "");
    }
    /**
     * Uses the same API level shortcut as hasPermission, so on API 22 and below registration never
     * asks for READ_SMS.
     */
    private boolean hasSmsPermission() {
        return hasPermission(Manifest.permission.READ_SMS);
    }
}
