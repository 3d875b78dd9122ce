/*
 * Shows one store visit's checklist and lets the user rate it, write numbered comment lines and
 * attach up to three captioned photos, then clocks the visit out at the device's current location.
 * When the isClockout extra is true, the same screen shows the saved rating, comment and photos
 * read-only and never sets up location. A clock-out runs as a chain: button checks, a distance
 * dialog and a confirmation dialog, a save to shared preferences, a server version check,
 * background conversion of the visit, and a post whose reply updates the saved copy. The
 * isClockout field, which isLoading joins for the close button, blocks leaving the screen or
 * starting a second clock-out while that chain runs.
 */
package com.renbetix.svsfood;

import adapter.CompleteFormRecyclerAdapter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import datacontract.SurveyResultImageItem;
import datacontract.VisitItem;

import helper.BackgroundProcess;
import helper.ImageHelper;
import helper.MathUtils;
import helper.SelectionAlertHelper;
import helper.SharedResources;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import calvevo.utilityhelper.AlertHelper;
import calvevo.utilityhelper.ClientDownloadAsync;
import calvevo.utilityhelper.ClientPostAsync;
import calvevo.utilityhelper.ConnectionHelper;
import calvevo.utilityhelper.DateFormat;
import calvevo.utilityhelper.PermissionHelper;
import calvevo.utilityhelper.StringHelper;

/**
 * Acts as its own Google Play services connection callback, location-settings callback and
 * location listener. Through these, setupLocationService, onResult, onConnected and
 * onLocationChanged together decide when location updates start and what userLocation holds.
 */
public class ClockoutActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        ResultCallback<LocationSettingsResult>,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Request codes passed to startActivityForResult or startResolutionForResult. onActivityResult
     * tells the camera, new-caption and edit-caption replies apart by them, so all four must stay
     * distinct.
     */
    private static final int REQUEST_LOCATION_RESOLUTION = 4255;
    private static final int REQUEST_CAPTION = 72;
    private static final int REQUEST_CAMERA = 3;
    private static final int REQUEST_EDIT_CAPTION = 742;

    private RecyclerView rvForm;
    private EditText txtComment;
    private ImageButton btnCamera;
    private ImageView img1, img2, img3;
    private TextView tvStore, tvGrade;
    private RadioGroup rgRating;
    private FrameLayout flLoading;
    private LinearLayout llBottom;
    private Button btnClockout;
    private LinearLayout llRating;
    private RelativeLayout rlClockOut;
    private LinearLayout llContent;
    private FrameLayout fl1, fl2, fl3;

    /**
     * Built once in setupLocationService, then connected and disconnected by onStart and onStop.
     * It stays null when location is never set up (read-only visit, no GPS feature or no
     * permission), and those calls are then skipped.
     */
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;

    /**
     * Visit passed in the "detail" extra. Rating, comment, photos, end position, end time and
     * status are written into this object, and it is what storeOffline saves and convertImage
     * hands to the background upload.
     */
    private VisitItem visitDetail;
    /**
     * Store coordinates from the extras, defaulting to 0 when absent; they are used only for the
     * distance check in onBtnClockOutClicked.
     */
    private double storeLatitude, storeLongitude;
    /**
     * Latest fix from onLocationChanged. It is null until the first update arrives, and
     * onBtnClockOutClicked refuses to go on while it is null.
     */
    private Location userLocation;
    /**
     * Set from the isClockout extra. It selects read-only display of an existing visit and is
     * separate from the in-progress flag isClockout below.
     */
    private boolean isVisitClockout;
    /**
     * One flag comes from the settings check (onResult) and the other from the connection callback
     * (onConnected). Location updates start only when both are true, triggered by whichever
     * callback arrives second.
     */
    private boolean isLocationEnabled = false;
    private boolean isAPIConnected = false;
    /**
     * True from the moment clock-out is confirmed until the post reply is handled or an offline
     * path is taken. While true it blocks the back press, the close button and a second tap on the
     * clock-out button.
     */
    private boolean isClockout = false;
    private Boolean isLoading = false;
    /**
     * Path and Uri of the photo being taken. captureImage sets them before the camera opens and
     * onActivityResult reads them back when the caption returns, so only one capture can be
     * pending at a time.
     */
    private String imagePath;
    private Uri imageUri;

    /**
     * From the isImageUrl extra. In read-only mode it makes BindVisitImages also load each photo
     * path as given, not only as a local file.
     */
    private boolean isImageUrl;

    /**
     * Text-watcher state: the length and line-break count captured in beforeTextChanged let
     * onTextChanged tell typing from deletion, and a deleted line break from deleted characters.
     */
    private int originalTextLength;
    private boolean isBackSpace;
    private int originalCounter;
    /**
     * isEdited is set when the watcher rewrites the text itself. The next typed change after that
     * only sets isEditedTwice, and from then on each typed change clears isEdited before checking
     * for a new line break.
     */
    private boolean isEdited = false;
    private boolean isEditedTwice = false;

    /**
     * Index of the photo opened for caption editing; onActivityResult uses it to delete or
     * recaption that entry when the edit screen returns.
     */
    private int selectedImageIndex;

    /**
     * Saved visits loaded from shared preferences by storeOffline(false). storeOffline(true)
     * reuses this same list, so the unsynced save must run first.
     */
    private ArrayList<VisitItem> visitList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clockout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The close icon replaces the up arrow; onOptionsItemSelected treats a tap on it as a
        // cancel.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icn_close);

        // Views are looked up before the extras are read, because readIntentExtras goes on to bind
        // the visit into those views.
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The close button only cancels while nothing is loading and no clock-out is running;
        // otherwise the tap gets only the default handling and the screen stays open.
        if(id == android.R.id.home) {
            if(!isLoading && !isClockout) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // googleApiClient is null until setupLocationService builds it, so for read-only visits or
        // without permission nothing connects here.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        if (googleApiClient != null) {
            // Disconnecting ends location updates; after onStart reconnects, onConnected restarts
            // them because isLocationEnabled stays true.
            googleApiClient.disconnect();
        }

        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A granted location permission reruns setupLocationService. A denial only shows a
        // message, and userLocation then stays null, which blocks clock-out.
        if (requestCode == PermissionHelper.PERMISSION_REQUEST_LOCATION) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupLocationService();
            } else {
                showAlert("Location access permission has been denied");
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a clock-out is running, so the server reply is still handled on
        // this screen.
        if(!isClockout) {
            super.onBackPressed();
        }
    }

    private void initialize() {
        getReferences();
        readIntentExtras();
    }

    /**
     * Finds the views and wires their listeners. The comment watcher is installed here, before
     * readIntentExtras runs, so text that bindData sets later also passes through it.
     */
    private void getReferences() {
        tvStore = (TextView) findViewById(R.id.tvStore);
        rvForm = (RecyclerView) findViewById(R.id.rvForm);
        txtComment = (EditText) findViewById(R.id.txtComment);
        btnCamera = (ImageButton) findViewById(R.id.btnCamera);
        img2 = (ImageView) findViewById(R.id.imgPhoto2);
        img3 = (ImageView) findViewById(R.id.imgPhoto3);
        fl1 = (FrameLayout) findViewById(R.id.flImage1);
        fl2 = (FrameLayout) findViewById(R.id.flImage2);
        fl3 = (FrameLayout) findViewById(R.id.flImage3);
        img1 = (ImageView) findViewById(R.id.imgPhoto1);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnCameraClicked();
            }
        });

        InitiateNextLine();

        rgRating = (RadioGroup) findViewById(R.id.rgRating);
        flLoading = (FrameLayout) findViewById(R.id.flLoading);
        tvGrade = (TextView) findViewById(R.id.tvGrade);
        llBottom = (LinearLayout)findViewById(R.id.llBottom);
        btnClockout = (Button)findViewById(R.id.btnClockout);
        llRating = (LinearLayout)findViewById(R.id.llRating);
        rlClockOut = (RelativeLayout)findViewById(R.id.rlClockOut);
        llContent = (LinearLayout)findViewById(R.id.llContent);

        // Touches on the content area, the store name and the form list hide the soft keyboard.
        // Returning true marks each touch as consumed, so the view's own touch handling does not
        // run for it.
        llContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
                return true;
            }
        });

        tvStore.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
                return true;
            }
        });

        rvForm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
                return true;
            }
        });
    }

    // Keeps the comment lines numbered ("1. ", "2. ", ...) as lines are added or removed
    private void InitiateNextLine()
    {
        // Each change takes one of two branches. Typing (the text did not get shorter) renumbers
        // when a line break sits at the end or just before the cursor. Deleting renumbers only
        // when a line break was removed.
        txtComment.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
            {
                // Runs before each change, so onTextChanged compares with the old text. Line
                // breaks are counted as length minus length without them: "1. a\n2. b" gives 9 - 8
                // = 1.
                originalTextLength = txtComment.getText().toString().length();
                String stringWithoutNewLines = txtComment.getText().toString().replaceAll("\n", "");
                originalCounter = txtComment.getText().toString().length() - stringWithoutNewLines.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A text shorter than before counts as a deletion; a same-length or longer
                // replacement counts as typing.
                isBackSpace = originalTextLength > s.length();
                if(!isBackSpace)
                {
                    if(isEditedTwice)
                    {
                        isEdited = false;
                    }

                    if(!isEdited)
                    {
                        int startSelection = txtComment.getSelectionStart();

                        // Triggers when the text ends with a line break or the character just
                        // before the cursor is one, that is, when Enter was pressed at the end or
                        // in the middle.
                        if(((s.toString().length() > 0 && s.toString().charAt(s.toString().length()-1) == '\n')) || (s.toString().length() > 0 && startSelection > 0 && s.toString().charAt(startSelection - 1) == '\n'))
                        {
                            isEdited = true;
                            int cursorPosition = txtComment.getSelectionStart();


                            String curString = txtComment.getText().toString();

                            String finalstring = "";

                            ArrayList<String> curArray = new ArrayList<String>();
                            curArray.clear();
                            // split drops trailing empty strings, so a text ending in a line break
                            // yields only its filled lines; the extra numbered line for the new
                            // break is appended after the loop.
                            curArray.addAll(Arrays.asList(curString.split("\n")));

                            if(curArray != null && curArray.size() > 0)
                            {
                                int index = 1;

                                // In this branch every split line, even an empty one, receives the
                                // next number, so blank lines keep a "N. " prefix and count toward
                                // the numbering.
                                for(int i = 1; i <= curArray.size(); i++)
                                {
                                    String curLine = curArray.get(i-1);

                                    if(i != 1)
                                    {
                                        finalstring += "\n";
                                    }

                                    if(curLine != null && !curLine.isEmpty())
                                    {
                                        // A line counts as already numbered when a dot appears
                                        // within its first four characters and only digits come
                                        // before it. The old number is stripped and the line gets
                                        // its position: "7. milk" as the second line becomes "2.
                                        // milk", while "milk." keeps its text and gains a prefix.
                                        // An empty prefix also matches, so a leading dot is
                                        // stripped.
                                        int pointPosition = curLine.indexOf('.');
                                        if(pointPosition > -1 && pointPosition < 4 && curLine.substring(0, pointPosition).matches("\\d*"))
                                        {
                                            String lineContent = "";
                                            // There are three cases: a dot at the end gives empty
                                            // content, a non-space after the dot keeps everything
                                            // after it, and a single space after the dot is
                                            // skipped as well.
                                            lineContent = pointPosition+1 >= curLine.length() ? "" : curLine.charAt(pointPosition+1) != ' ' ? curLine.substring(pointPosition+1) : curLine.substring(pointPosition+2);
                                            if(lineContent != null && !lineContent.isEmpty())
                                            {
                                                finalstring += index + ". " + lineContent;
                                            }
                                            else
                                            {
                                                finalstring += index + ". ";
                                            }
                                        }
                                        else
                                        {
                                            finalstring += index + ". " + curLine;
                                        }
                                    }
                                    else
                                    {
                                        finalstring += index + ". ";
                                    }
                                    index++;
                                }

                                // For Enter at the end of the text, a new numbered line is added:
                                // "1. a\n" becomes "1. a\n2. ".
                                if(s.toString().charAt(s.toString().length()-1) == '\n')
                                {
                                    finalstring += "\n" + index + ". ";
                                }
                            }
                            else
                            {

                                // This branch is reached when the text holds only line breaks,
                                // since split then returns no elements. For example, Enter in an
                                // empty box gives "1. \n2. ".
                                if (!s.toString().startsWith("1.")) {
                                    finalstring += "" + "1. " + "\n" + "2. ";
                                }
                                else
                                {
                                    finalstring += "" + curString;
                                }

                            }
                            // Replacing the whole text fires this watcher again and resets the
                            // cursor, which is why the selection is set right after.
                            txtComment.setText(finalstring);

                            if(s.toString().charAt(s.toString().length()-1) == '\n') {
                                txtComment.setSelection(txtComment.getText().toString().length());
                            } else {
                                // For a break typed mid-text, the cursor moves three characters
                                // past its old place, the width of a one-digit "N. " prefix on the
                                // new line.
                                txtComment.setSelection(cursorPosition + 3);
                            }
                        }
                    }
                    else
                    {
                        isEditedTwice = true;
                    }
                }
                else
                {

                    // In the deletion branch, renumbering happens only when fewer line breaks
                    // remain than before; deleting ordinary characters leaves the text as typed.
                    String stringWithoutNewLines = txtComment.getText().toString().replaceAll("\n", "");
                    int NumberOfNewLines = txtComment.getText().toString().length() - stringWithoutNewLines.length();

                    if(originalCounter > NumberOfNewLines)
                    {
                        int cursorPosition = txtComment.getSelectionStart();


                        String curString = txtComment.getText().toString();
                        String finalstring = "";

                        ArrayList<String> curArray = new ArrayList<String>();
                        curArray.clear();
                        curArray.addAll(Arrays.asList(curString.split("\n")));

                        if(curArray != null && curArray.size() > 0)
                        {
                            int index = 1;

                            for(int i = 1; i <= curArray.size(); i++)
                            {
                                String curLine = curArray.get(i-1);
                                if(curLine != null && !curLine.isEmpty())
                                {
                                    int pointPosition = curLine.indexOf('.');
                                    if(pointPosition > -1 && pointPosition < 4 && curLine.substring(0, pointPosition).matches("\\d*"))
                                    {
                                        String lineContent = "";
                                        lineContent = pointPosition+1 >= curLine.length() ? "" : curLine.charAt(pointPosition+1) != ' ' ? curLine.substring(pointPosition+1) : curLine.substring(pointPosition+2);
                                        if(i != 1){
                                            finalstring += "\n";
                                        }

                                        if(lineContent != null && !lineContent.isEmpty()) {
                                            finalstring += index + ". " + lineContent;
                                        } else {
                                            finalstring += index + ". ";
                                        }
                                    }
                                    else {
                                        if(i != 1){
                                            finalstring += "\n";
                                        }
                                        finalstring += index + ". " + curLine;
                                    }
                                    index++;
                                }
                            }
                        }
                        else
                        {
                            finalstring += "" + curString ;
                        }
                        txtComment.setText(finalstring);
                        // The cursor is put back at the index where the deletion left it, counted
                        // in the rewritten text.
                        txtComment.setSelection(cursorPosition);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();

        // Without extras nothing is bound and location is never set up.
        if(extras != null) {
            visitDetail = extras.getParcelable("detail");
            storeLatitude = extras.getDouble("latitude", 0);
            storeLongitude = extras.getDouble("longitude", 0);
            isVisitClockout = extras.getBoolean("isClockout", false);
            isImageUrl = extras.getBoolean("isImageUrl", false);

            // Location is needed only to clock out, so read-only visits skip the permission
            // request and the settings check.
            if(!isVisitClockout) {
                setupLocationService();
            }

            if(visitDetail != null) {
                bindData();
            }
        }
    }

    /**
     * Fills the store name and the form answers, then either shows the saved rating, comment and
     * photos read-only or attaches the rating listener for a new clock-out.
     */
    private void bindData() {
        tvStore.setText(visitDetail.storeName);

        if(visitDetail.formList != null && visitDetail.formList.size() > 0) {
            rvForm.setLayoutManager(new LinearLayoutManager(rvForm.getContext()));
            rvForm.setHasFixedSize(true);

            CompleteFormRecyclerAdapter adapter = new CompleteFormRecyclerAdapter(visitDetail.formList);
            rvForm.setAdapter(adapter);
        }

        if(isVisitClockout) {
            // Maps a saved rating of 1 to 5 onto its radio button and grade label, where the NA
            // button stands for 1. Any other value leaves no button checked and the label
            // unchanged.
            switch (visitDetail.rating) {
                case 1:
                    rgRating.check(R.id.rbValueNA);
                    tvGrade.setText("Unacceptable");
                    break;
                case 2:
                    rgRating.check(R.id.rbValue0);
                    tvGrade.setText("Improvement Needed");
                    break;
                case 3:
                    rgRating.check(R.id.rbValue1);
                    tvGrade.setText("Acceptable");
                    break;
                case 4:
                    rgRating.check(R.id.rbValue2);
                    tvGrade.setText("Good");
                    break;
                case 5:
                    rgRating.check(R.id.rbValue3);
                    tvGrade.setText("Excellent");
                    break;
            }

            // Each radio button is disabled as well as the group, because disabling a RadioGroup
            // does not disable its children.
            for (int i = 0; i < rgRating.getChildCount(); i++) {
                rgRating.getChildAt(i).setEnabled(false);
            }
            rgRating.setEnabled(false);

            BindVisitImages();
            txtComment.setText(visitDetail.comment);
            txtComment.setEnabled(false);
            // Hiding the bottom bar removes the clock-out button, so a read-only visit cannot be
            // submitted again.
            llBottom.setVisibility(View.GONE);
            getSupportActionBar().setTitle("Regular checklist");
        } else {
            rgRating.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // This is the inverse of the read-only mapping. The -2 default remains only
                    // for an id missing from the switch, and isValidated rejects any value below
                    // -1.
                    int rating = -2;

                    switch(i) {
                        case R.id.rbValue0:
                            rating = 2;
                            tvGrade.setText("Improvement Needed");
                            break;
                        case R.id.rbValue1:
                            rating = 3;
                            tvGrade.setText("Acceptable");
                            break;
                        case R.id.rbValue2:
                            rating = 4;
                            tvGrade.setText("Good");
                            break;
                        case R.id.rbValue3:
                            rating = 5;
                            tvGrade.setText("Excellent");
                            break;
                        case R.id.rbValueNA:
                            rating = 1;
                            tvGrade.setText("Unacceptable");
                            break;
                    }

                    visitDetail.rating = rating;
                }
            });
        }
    }

    /**
     * Redraws the three photo slots from imageList after every add, delete or caption change. Each
     * index shows its slot and hides the later ones, so with two photos slots 1 and 2 are visible
     * and slot 3 is hidden.
     */
    private void BindVisitImages() {
        if(visitDetail.imageList != null && visitDetail.imageList.size() > 0) {
            for (int i=0; i<visitDetail.imageList.size(); i++) {
                ImageView img = null;
                switch (i) {
                    case 0:
                        img = img1;
                        fl1.setVisibility(View.VISIBLE);
                        fl2.setVisibility(View.INVISIBLE);
                        fl3.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        img = img2;
                        fl2.setVisibility(View.VISIBLE);
                        fl3.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        img = img3;
                        fl3.setVisibility(View.VISIBLE);
                        break;
                }

                // Read-only photos may be local paths or URLs. Each path is loaded as a file; with
                // isImageUrl it is loaded again as given, and once more as a file when it contains
                // /storage/. Picasso cancels an earlier pending request for the same view, so the
                // last load issued is the one shown.
                if (isVisitClockout) {
                    Picasso.with(getApplicationContext()).load("file://" + visitDetail.imageList.get(i).imagePath)
                            .error(R.drawable.icn_photo)
                            .resize(150, 150).centerCrop().into(img);
                    if(isImageUrl){
                        Picasso.with(getApplicationContext()).load(visitDetail.imageList.get(i).imagePath)
                                .error(R.drawable.icn_photo)
                                .resize(150, 150).centerCrop().into(img);

                        if (visitDetail.imageList.get(i).imagePath.contains("/storage/")) {
                            Picasso.with(getApplicationContext()).load("file://" + visitDetail.imageList.get(i).imagePath)
                                    .error(R.drawable.icn_photo)
                                    .resize(150, 150).centerCrop().into(img);
                        }
                    }
                } else {
                    Picasso.with(getApplicationContext()).load("file://" + visitDetail.imageList.get(i).imagePath)
                            .error(R.drawable.icn_photo)
                            .resize(150, 150).centerCrop().into(img);
                }

            }
        } else {
            fl1.setVisibility(View.INVISIBLE);
            fl2.setVisibility(View.INVISIBLE);
            fl3.setVisibility(View.INVISIBLE);
        }

        // The camera button hides once three photos exist, which keeps imageList within the three
        // slots.
        if ((visitDetail.imageList != null) && (visitDetail.imageList.size() > 2)) {
            btnCamera.setVisibility(View.INVISIBLE);
        } else {
            btnCamera.setVisibility(View.VISIBLE);
        }

        // Each listener checks the list size again at click time, because a delete can shrink the
        // list after the listener was set.
        if (visitDetail.imageList != null && visitDetail.imageList.size() > 0) {

            img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (visitDetail.imageList.size() > 0) {
                        onImageClicked(0, visitDetail.imageList.get(0).imageUri, visitDetail.imageList.get(0).imagePath);
                    }
                }
            });

            img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (visitDetail.imageList.size() > 1) {
                        onImageClicked(1, visitDetail.imageList.get(1).imageUri, visitDetail.imageList.get(1).imagePath);
                    }
                }
            });

            img3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (visitDetail.imageList.size() > 2) {
                        onImageClicked(2, visitDetail.imageList.get(2).imageUri, visitDetail.imageList.get(2).imagePath);
                    }
                }
            });
        }
    }

    /**
     * Requires the GPS feature and fine-location permission; onRequestPermissionsResult calls this
     * again after a grant. The null check stops a repeat call from building a second client.
     */
    private void setupLocationService() {
        if(getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
                && PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION,
                "Location", PermissionHelper.PERMISSION_REQUEST_LOCATION)) {
            if(googleApiClient == null) {
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API);

                googleApiClient = builder.build();
                // The connection and the settings check run at the same time. onConnected and
                // onResult each set their own flag, and whichever finishes last starts updates.
                googleApiClient.connect();

                locationRequest = new LocationRequest();
                // Asks for high-accuracy fixes every 5 seconds (5 * 1000 ms), and no more often
                // than that.
                locationRequest.setInterval(5 * 1000);
                locationRequest.setFastestInterval(5 * 1000);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                LocationSettingsRequest.Builder locationBuilder = new LocationSettingsRequest
                        .Builder()
                        .addLocationRequest(locationRequest);
                // Checks whether the device's location settings can serve this request; the answer
                // arrives in onResult.
                PendingResult<LocationSettingsResult> pendingResult = LocationServices.SettingsApi
                        .checkLocationSettings(googleApiClient, locationBuilder.build());
                pendingResult.setResultCallback(this);
            }
        }
    }

    private void startLocationRequest() {
        if(PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION,
                "Location", PermissionHelper.PERMISSION_REQUEST_LOCATION)) {
            // Called only once the client is connected and the settings check passed. Fixes are
            // delivered to onLocationChanged.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    private void stopLocationRequest() {
        if(PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION,
                "Location", PermissionHelper.PERMISSION_REQUEST_LOCATION)) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    /**
     * First network step of a confirmed clock-out. It shows the loading overlay and fetches the
     * server's mobile version; deserializeAppVersion then decides whether the visit is sent.
     */
    private void downloadAppVersion() {
        showLoading(true);

        new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
            @Override
            public void onDownloadCompleted(String downloadedResult) {
                deserializeAppVersion(downloadedResult);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SharedResources.serverUrl + "commons.svc/mobileversion/");
    }

    /**
     * Every outcome except a positive version other than 2.2 goes on to convertImage, so an
     * unreadable or unsuccessful reply still lets the visit upload. A differing version closes
     * this screen and restarts at the splash screen, leaving the visit stored locally as unsynced.
     */
    private void deserializeAppVersion(String rawJson) {
        boolean success = false;
        double version = 0;
        JSONObject rootObject = null;

        try {
            rootObject = new JSONObject(rawJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(rootObject != null) {
            try {
                success = rootObject.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(success) {
                try {
                    version = rootObject.getDouble("mobileVersion");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(version > 0) {
                    // The fetched version is stored as text under svsMobileVersionKey before the
                    // comparison, whether or not it matches.
                    SharedPreferences app = getSharedPreferences("svsAppKey", MODE_PRIVATE);
                    app.edit().putString("svsMobileVersionKey", String.valueOf(version)).apply();
                    if (version != Double.parseDouble("2.2")) {
                            Intent i = new Intent(getApplicationContext(), SplashscreenActivity.class);
                            // The clear-task flags remove this and every other activity in the
                            // task before the splash screen opens.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);

                            finish();
                    } else {
                        convertImage();
                    }
                } else {
                    convertImage();
                }
            } else {
                convertImage();
            }
        } else {
            convertImage();
        }
    }

    private void postVisit(String data) {
        // Posts the converted visit to addvisit with the user's session in the query string. An
        // empty reply ends the clock-out with a server error, and the local copy keeps its
        // unsynced status.
        if (ConnectionHelper.isConnected(getApplicationContext())) {
            showLoading(true);
            if(!StringHelper.isNullOrEmpty(data)) {
                new ClientPostAsync(SharedResources.serverUrl + "visits.svc/addvisit/?s=" + SharedResources.user.session, new ClientPostAsync.OnPostCompleteListener() {
                    @Override
                    public void onPostCompleted(String message) {
                        if(!StringHelper.isNullOrEmpty(message)) {
                            deserializeVisit(message);
                        } else {
                            showLoading(false);
                            showAlert("Server error");
                            isClockout = false;
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
            }
        } else {
            // Losing the connection between confirmation and posting takes the same path as being
            // offline at confirmation, and the visit stays saved locally with status 2.
            showClockoutAlert("Error", getResources().getString(R.string.offline)+"\nClock-out successful, sync pending");
            isClockout = false;
        }
    }

    /**
     * On success, status becomes 1 and only that field is written back to the saved list. An
     * "Invalid session" error signs the user out, and any other error leaves status 2 stored.
     * Loading and isClockout are reset on every path.
     */
    private void deserializeVisit(String rawJson) {
        boolean success = false;
        JSONObject rootObject = null;

        try {
            rootObject = new JSONObject(rawJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(rootObject != null) {
            try {
                success = rootObject.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(success) {
                visitDetail.status = 1;
                // storeOffline(true) works on the visitList loaded by the earlier
                // storeOffline(false) call in showClockoutConfirmation.
                storeOffline(true);
                showClockoutAlert("Successful", "Sync completed");
            } else if(AlertHelper.getAPIError(rootObject).equals("Invalid session")){
                showAccountErrorAlert();
            }
            else {
                showClockoutAlert("Error", AlertHelper.getAPIError(rootObject)+". \nClock-out successful, sync pending");
            }
        } else {
            showAlert("Server error");
        }

        showLoading(false);
        isClockout = false;
    }

    private void convertImage() {
        showLoading(true);
        // Hands the whole visit to BackgroundProcess on the thread pool, and its string result is
        // what postVisit sends. An empty result ends the chain at this point.
        new BackgroundProcess(ClockoutActivity.this, new BackgroundProcess.OnBackgroundProcessCompletionListener() {
            @Override
            public void onBackgroundProcessCompleted(String data) {
                if(!StringHelper.isNullOrEmpty(data)) {
                    showLoading(false);
                    postVisit(data);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, visitDetail);
    }

    /**
     * The unsynced save reloads the stored list, copies every clock-out field into the entry with
     * the matching id and writes the list back. The synced save changes only status in the list
     * kept from that load. In neither case is a visit added when no id matches.
     */
    private void storeOffline(boolean isSynced) {
        SharedPreferences sharedPreferences = getSharedPreferences("svsAppKey", MODE_PRIVATE);

        if(!isSynced) {
            String json = sharedPreferences.getString("svsVisitKey", "");

            if (!StringHelper.isNullOrEmpty(json)) {
                Type type = new TypeToken<ArrayList<VisitItem>>() {}.getType();
                visitList = new Gson().fromJson(json, type);

                if(visitList != null && visitList.size() > 0) {
                    for(VisitItem vi : visitList) {
                        // matches treats visitDetail.id as a regular expression, so the comparison
                        // equals plain string equality only for ids without regex metacharacters.
                        if(vi.id.matches(visitDetail.id)) {
                            vi.status = visitDetail.status;
                            vi.endLatitude = visitDetail.endLatitude;
                            vi.endLongitude = visitDetail.endLongitude;
                            vi.comment = visitDetail.comment;
                            vi.endTime = visitDetail.endTime;
                            vi.rating = visitDetail.rating;
                            vi.imageList = visitDetail.imageList;
                            vi.formList = visitDetail.formList;

                            break;
                        }
                    }

                    json = new Gson().toJson(visitList, type);
                    sharedPreferences.edit().putString("svsVisitKey", json).apply();
                }
            }
        } else {
            // visitList is null here unless storeOffline(false) ran earlier on this screen and
            // found stored visits; in that case nothing is written.
            if(visitList != null && visitList.size() > 0) {
                for(VisitItem vi : visitList) {
                    if(vi.id.matches(visitDetail.id)) {
                        vi.status = visitDetail.status;
                        break;
                    }
                }

                Type type = new TypeToken<ArrayList<VisitItem>>() {}.getType();
                String json = new Gson().toJson(visitList, type);
                sharedPreferences.edit().putString("svsVisitKey", json).apply();
            }
        }
    }

    private boolean isValidated() {
        // Passes for any rating of -1 or more. The rating listener writes 1 to 5 for the known
        // buttons and -2 otherwise.
        return visitDetail.rating >= -1;
    }

    private void showAlert(final String message) {
        // Posted to the UI thread so that network callbacks can call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertHelper.showSimpleAlert(message, ClockoutActivity.this);
            }
        });
    }

    /**
     * Runs on the UI thread. While the overlay shows, every input and the clock-out button are
     * disabled and isLoading blocks the close button; hiding it enables them all again.
     */
    private void showLoading(final boolean flag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(flag ? View.VISIBLE : View.GONE);

                if(flag) {
                    for (int i = 0; i < rgRating.getChildCount(); i++) {
                        rgRating.getChildAt(i).setEnabled(false);
                    }

                    txtComment.setEnabled(false);
                    btnCamera.setEnabled(false);
                    btnClockout.setEnabled(false);
                    rgRating.setEnabled(false);
                    img1.setEnabled(false);
                    img2.setEnabled(false);
                    img3.setEnabled(false);

                    isLoading = true;
                } else {
                    for (int i = 0; i < rgRating.getChildCount(); i++) {
                        rgRating.getChildAt(i).setEnabled(true);
                    }

                    txtComment.setEnabled(true);
                    btnCamera.setEnabled(true);
                    btnClockout.setEnabled(true);
                    rgRating.setEnabled(true);
                    img1.setEnabled(true);
                    img2.setEnabled(true);
                    img3.setEnabled(true);

                    isLoading = false;
                }
            }
        });
    }

    /**
     * Only asks. Confirming leads to the regular clock-out confirmation, so a user beyond
     * maxDistance sees two dialogs in a row.
     */
    private void showDistanceConfirmation(final String distance) {
        SelectionAlertHelper.showConfirmationAlert(this,
                "You are now " + distance + "km from the selected store, " +
                        "would you like to proceed to clock-out?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showClockoutConfirmation();
                    }
                });
    }

    /**
     * On confirm, the visit is completed in memory and saved locally with status 2 before any
     * network call, so the clock-out is kept even if the upload fails.
     */
    private void showClockoutConfirmation() {
        SelectionAlertHelper.showConfirmationAlert(this,
                "Confirm to clock-out? \n" +
                        "All data will be submitted and cannot be edited",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isClockout = true;
                        // userLocation was non-null when the button checks passed, and
                        // onLocationChanged only ever replaces it with another non-null fix.
                        visitDetail.endLatitude = userLocation.getLatitude();
                        visitDetail.endLongitude = userLocation.getLongitude();
                        visitDetail.comment = txtComment.getText().toString().trim();
                        // Local time in year/month/day order with a 24-hour clock.
                        visitDetail.endTime = DateFormat.dateToString(new Date(), "yyyy/MM/dd HH:mm:ss");
                        visitDetail.status = 2;
                        storeOffline(false);

                        // When online, the chain continues with the version check; offline, it
                        // stops here with only the local copy saved.
                        if (ConnectionHelper.isConnected(getApplicationContext())) {
                            downloadAppVersion();
                        } else {
                            showClockoutAlert("Warning", getResources().getString(R.string.offline)+"\nClock-out successful, sync pending");
                            isClockout = false;
                        }
                    }
                });
    }

    private void showClockoutAlert(final String title, final String message) {
        // Dismissing any result dialog returns RESULT_OK and closes the screen, whether sync
        // succeeded or is still pending.
        SelectionAlertHelper.showSuccessfulAlert(this, title, message , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void showAccountErrorAlert() {
        // Clears svsUserStatusKey before the dialog opens. Dismissing the dialog then restarts at
        // the splash screen with a cleared task.
        SharedPreferences sharedPreferences = getSharedPreferences("svsAppKey", MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("svsUserStatusKey", false).apply();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SelectionAlertHelper.showSuccessfulAlert(ClockoutActivity.this, "Error", "Error occurred on the login email address. Please contact support team and login again" , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getApplicationContext(), SplashscreenActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);

                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Pairs with onResult: updates start here only if the settings check has already passed.
        isAPIConnected = true;
        if(isLocationEnabled) {
            startLocationRequest();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();

        // SUCCESS starts updates when the client is already connected. RESOLUTION_REQUIRED opens
        // the system prompt for location settings. Any other status leaves isLocationEnabled
        // false, so no updates start.
        switch (status.getStatusCode()){
            case LocationSettingsStatusCodes.SUCCESS:
                isLocationEnabled = true;
                if(isAPIConnected) {
                    startLocationRequest();
                }
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    status.startResolutionForResult(this, REQUEST_LOCATION_RESOLUTION);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void onBtnCameraClicked() {
        // Requires a camera feature and the camera permission before capturing.
        if(getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && PermissionHelper.checkPermission(ClockoutActivity.this, Manifest.permission.CAMERA, "Camera", PermissionHelper.PERMISSION_REQUEST_CAMERA)) {
            captureImage();
        }
    }

    /**
     * Goes ahead only if some app can handle the capture intent and the target file was created.
     * The photo is written to imageUri, and the result returns to onActivityResult under
     * REQUEST_CAMERA.
     */
    private void captureImage() {
        Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if(intentCapture.resolveActivity(getPackageManager()) != null) {
            File imageFile = null;
            try {
                imageFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(imageFile != null) {
                imagePath = imageFile.getAbsolutePath();

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)	{
                    imageUri = FileProvider.getUriForFile(this, "com.renbetix.svsfood.provider", imageFile);
                }
                else {
                    imageUri = Uri.fromFile(imageFile);
                }

                intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intentCapture.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intentCapture, REQUEST_CAMERA);
            }
        }
    }

    /**
     * Creates an empty file in the app's external Pictures folder. createTempFile adds a unique
     * part between the timestamped prefix and the .png suffix, so two captures within one second
     * do not collide.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = File.createTempFile(imageFileName, ".png", storageDir);
        imagePath = file.getAbsolutePath();
        return file;
    }

    /**
     * Read-only photos open for viewing only, with isImageUrl true when the path lacks /storage/.
     * Editable photos also pass their Uri so the caption screen can edit or delete them. The reply
     * returns under REQUEST_EDIT_CAPTION and applies to selectedImageIndex.
     */
    private void onImageClicked(int index, String uri, String path) {
        selectedImageIndex = index;
        Intent i = new Intent(getApplicationContext(), PhotoCaptionActivity.class);
        if (isVisitClockout) {
            i.putExtra("isEdit", false);
            i.putExtra("isVisitClockout", true);
            boolean isImageUrl = !path.contains("/storage/");
            i.putExtra("isImageUrl", isImageUrl);
        } else {
            i.putExtra("isEdit", true);
            i.putExtra("isVisitClockout", false);
            i.putExtra("imageUri", Uri.parse(uri));
        }
        i.putExtra("imagePath", path);
        i.putExtra("caption", visitDetail.imageList.get(index).description);
        startActivityForResult(i, REQUEST_EDIT_CAPTION);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps the most recent fix. Null updates are ignored, so an earlier fix is never cleared.
        if(location != null) {
            userLocation = location;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Adding a photo takes two steps: the camera result opens the caption screen, and the
        // caption result adds the photo. Results that are not RESULT_OK change nothing.
        if(requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            Intent i = new Intent(getApplicationContext(), PhotoCaptionActivity.class);
            i.putExtra("isEdit", false);
            i.putExtra("imageUri", imageUri);
            i.putExtra("imagePath", imagePath);
            startActivityForResult(i, REQUEST_CAPTION);
        }
        else if(requestCode == REQUEST_CAPTION && resultCode == RESULT_OK) {
            if(!isVisitClockout) {
                // The caption screen must return an intent with extras here; a missing caption
                // becomes an empty string.
                String caption = data.getExtras().getString("caption", "");
                if(visitDetail.imageList == null) {
                    visitDetail.imageList = new ArrayList<>();
                }

                // Each new entry holds the Uri, path, caption and a base64 encoding that
                // ImageHelper builds from that Uri and path, so the list grows by one per
                // confirmed caption.
                SurveyResultImageItem encodeImage = new SurveyResultImageItem(imageUri.toString(), imagePath, caption);
                visitDetail.imageList.add(new SurveyResultImageItem(encodeImage, ImageHelper.encodeBase64String(ClockoutActivity.this, Uri.parse(encodeImage.imageUri), encodeImage.imagePath)));
            }

            BindVisitImages();
        }
        else if(requestCode == REQUEST_EDIT_CAPTION && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            if(extras != null) {
                // Deleting is by index, so later photos move down one slot when BindVisitImages
                // redraws.
                if(extras.getBoolean("isDelete", false)) {
                    visitDetail.imageList.remove(selectedImageIndex);
                } else {
                    String caption = extras.getString("caption", "");
                    visitDetail.imageList.get(selectedImageIndex).description = caption;
                }

                BindVisitImages();
            }
        }
    }

    /**
     * Public with a View parameter, the form a layout onClick attribute calls. It checks in order:
     * no clock-out running, a valid rating, and a location fix. When a configuration is loaded, it
     * compares the distance to the store in km with maxDistance: 1.8 against a limit of 0.5 asks
     * for extra confirmation, while 0.3 goes straight to the clock-out dialog.
     */
    public void onBtnClockOutClicked(View Vw)
    {
        if (txtComment.isFocused())
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(txtComment.getWindowToken(), 0);
        }

        if(!isClockout) {
            if (isValidated()) {
                if (userLocation != null) {
                    if (SharedResources.configuration != null) {
                        double distanceFromStore = MathUtils.getDistance(userLocation.getLatitude(), userLocation.getLongitude(), storeLatitude, storeLongitude, MathUtils.KM, 1);
                        if (distanceFromStore > SharedResources.configuration.maxDistance) {
                            showDistanceConfirmation(String.valueOf(distanceFromStore));
                        } else {
                            showClockoutConfirmation();
                        }
                    } else {
                        showClockoutConfirmation();
                    }
                } else {
                    showAlert("User location must be enable to clock out");
                }
            } else {
                showAlert("Please rate before clock out");
            }
        }
    }

    /**
     * Public with a View parameter so a layout can call it; it hides the keyboard for the window
     * of the view passed in.
     */
    public void hideQuestionKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void saveAndHideKeyboard()
    {
    }
}
