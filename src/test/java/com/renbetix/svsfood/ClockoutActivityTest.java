/*
 * Drives the clock-out screen over a single stored visit. It covers the rating check, numbered
 * comments, photo capture and captioning, and the distance warning. It also covers a confirmed
 * sync read back from the report service, the offline and expired-session outcomes, and the
 * read-only view of a synced visit. clockOut seeds the visit and device state and launches the
 * screen; rateAndClockOut passes the rating check up to the click whose dialog each test then
 * handles.
 */
package com.renbetix.svsfood;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import datacontract.SurveyFormResultItem;
import datacontract.SurveyResultImageItem;
import datacontract.SurveyResultItem;
import datacontract.VisitItem;

import helper.SharedResources;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Clock-out (ClockoutActivity): rating, comment, photos, distance, sync; a synced visit read-only. */
@RunWith(RobolectricTestRunner.class)
public class ClockoutActivityTest extends AppTestSupport {

    /** A visit to Tampines Mall, stored as FormActivity stores it, opened for clock-out from where the user is */
    private static ClockoutActivity clockOut(double latitude, double longitude, SurveyFormResultItem... forms) {
        // GPS is declared and enabled before the fix is set, so the activity can get a location
        // from it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locateAt(latitude, longitude);
        allowCamera();

        VisitItem visit = new VisitItem();
        // nanoTime gives each visit a new id, so visits from different tests stay apart on the
        // shared service.
        visit.id = "visit-" + System.nanoTime();
        visit.storeId = "S3";
        visit.storeName = "Tampines Mall";
        visit.startTime = "2026/12/01 09:00:00";
        // -2 is the rating a new visit is stored with, as FormActivityTest checks, so the screen
        // starts unrated.
        visit.rating = -2;
        visit.storeLatitude = 1.3526;
        visit.storeLongitude = 103.9447;
        visit.formList = new ArrayList<>(java.util.Arrays.asList(forms));
        ArrayList<VisitItem> visits = new ArrayList<>();
        visits.add(visit);
        // Stored as the only visit, so the tests find it again at index 0.
        prefs().edit().putString("svsVisitKey", new Gson().toJson(visits)).apply();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClockoutActivity.class);
        intent.putExtra("detail", visit);
        // These extras carry the store's position; the user's own position comes only from the
        // simulated fix.
        intent.putExtra("latitude", visit.storeLatitude);
        intent.putExtra("longitude", visit.storeLongitude);
        // Parcelled so the visit extra arrives as a rebuilt copy, as on a device.
        ClockoutActivity clockout = launch(ClockoutActivity.class, parcelled(intent));
        // Runs what the activity posted while starting, before the test clicks anything.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return clockout;
    }

    private static void rateAndClockOut(ClockoutActivity clockout) {
        clockout.findViewById(R.id.btnClockout).performClick();
        // The first click is refused with a prompt because no rating is chosen yet.
        assertEquals("Please rate before clock out", dialogMessage());
        ((RadioButton) clockout.findViewById(R.id.rbValue2)).setChecked(true);
        // The test expects this button to store a rating of 4, as the stored visit shows after the
        // sync.
        assertEquals("Good", ((TextView) clockout.findViewById(R.id.tvGrade)).getText().toString());
        ((EditText) clockout.findViewById(R.id.txtComment)).setText("Counter was busy");
        // This second click leads to the distance warning or straight to the confirmation,
        // depending on how far the fix is from the store.
        clockout.findViewById(R.id.btnClockout).performClick();
    }

    @Test
    public void clockOutSyncsTheVisitWithItsPhoto() throws Exception {
        signIn("cara.wong@example.com", "device-5");
        // a checklist answered with a photo, which BackgroundProcess encodes for the upload
        File formPhoto = new File(RuntimeEnvironment.getApplication().getFilesDir(), "q1.png");
        // The photo is written to the app's files folder and referenced by both a file Uri and its
        // path, so the upload can read it from the path.
        Files.write(formPhoto.toPath(), PHOTO);
        SurveyResultItem answer = new SurveyResultItem("Q1", "Rate the cleanliness", 0, 3);
        answer.imageList = new ArrayList<>();
        answer.imageList.add(new SurveyResultImageItem("file://" + formPhoto, formPhoto.getPath(), "Prep area"));
        SurveyFormResultItem form = new SurveyFormResultItem("F1", "Kitchen hygiene", "2026/12/01 09:05:00", false);
        form.status = 1;
        form.resultList = new ArrayList<>();
        form.resultList.add(answer);
        // The fix lies a short way from the store, so no distance warning comes before the
        // confirmation.
        ClockoutActivity clockout = clockOut(1.3530, 103.9440, form);
        clockout.findViewById(R.id.btnCamera).performClick();
        takePhoto(clockout);
        caption(clockout, "Front counter");
        // The first photo frame shows once the captioned photo is handed back.
        assertEquals(View.VISIBLE, clockout.findViewById(R.id.flImage1).getVisibility());

        EditText comment = clockout.findViewById(R.id.txtComment);
        comment.setText("Mop.");
        comment.append("\n");
        // The screen numbers comment lines: a newline after the first line adds "2. ", and the
        // first line gains "1. ".
        assertEquals("1. Mop.\n2. ", comment.getText().toString());

        rateAndClockOut(clockout);
        assertTrue(dialogMessage().startsWith("Confirm to clock-out?"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The sync runs off the main thread, so the test waits for its completion dialog.
        waitFor(() -> "Sync completed".equals(dialogMessage()));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Dismissing the completion dialog ends the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(clockout).getResultCode());

        VisitItem stored = FormActivityTest.storedVisits().get(0);
        // Status 1 marks a synced visit, and the end latitude is the simulated fix, not the
        // store's.
        assertEquals(1, stored.status);
        assertEquals(4, stored.rating);
        assertEquals("Counter was busy", stored.comment);
        assertEquals(1.3530, stored.endLatitude, 1e-9);

        // A second sign-in supplies the session the report call sends.
        signIn("amy.tan@example.com", "device-6");
        JsonObject report = new Gson().fromJson(get("reports.svc/getvisitreport/?s=" + SharedResources.user.session + "&id=" + stored.id), JsonObject.class);
        // The report keeps the store's own position, not the user's.
        assertEquals(1.3526, report.getAsJsonObject("visitItem").get("storeLatitude").getAsDouble(), 1e-9);
        JsonObject photo = report.getAsJsonArray("visitImages").get(0).getAsJsonObject();
        assertEquals("Front counter", photo.get("description").getAsString());
        JsonObject formPhotoItem = report.getAsJsonArray("formList").get(0).getAsJsonObject().getAsJsonArray("resultList").get(0)
                .getAsJsonObject().getAsJsonArray("imageList").get(0).getAsJsonObject();
        assertEquals("Prep area", formPhotoItem.get("description").getAsString());
        for (JsonObject image : new JsonObject[]{photo, formPhotoItem}) {
            // Each image path in the report is a URL the service serves; its bytes must equal the
            // original photo, so both encoded uploads arrived intact.
            try (InputStream in = new URL(image.get("imagePath").getAsString()).openStream()) {
                assertArrayEquals(PHOTO, in.readAllBytes());
            }
        }
    }

    @Test
    public void farFromTheStoreItAsksAndOfflineTheVisitWaitsToSync() throws Exception {
        signIn("cara.wong@example.com", "device-5");
        // This fix is far enough from the store to raise the distance warning before the
        // confirmation.
        ClockoutActivity clockout = clockOut(1.3007, 103.8397);
        rateAndClockOut(clockout);
        assertTrue(dialogMessage(), dialogMessage().startsWith("You are now 13.0km from the selected store"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogMessage().startsWith("Confirm to clock-out?"));
        // The network is cut only after the warning, so the clock-out itself happens offline.
        goOffline();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.offline) + "\nClock-out successful, sync pending", dialogMessage());
        // Status 2 is the stored state of a visit whose sync is pending, matching the offline
        // message.
        assertEquals(2, FormActivityTest.storedVisits().get(0).status);
    }

    @Test
    public void invalidSessionSendsTheUserBackToTheStart() throws Exception {
        signIn("cara.wong@example.com", "device-5");
        // The service rejects this session, and the screen answers with the login-error dialog.
        SharedResources.user.session = "expired";
        ClockoutActivity clockout = clockOut(1.3530, 103.9440);
        rateAndClockOut(clockout);
        // Near the store, so this click confirms the clock-out straight away.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("Error occurred on the login email address"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // OK on the error dialog sends the user back to the splash screen.
        nextStarted(clockout, SplashscreenActivity.class);
        // The visit stays stored with status 2, waiting for a later sync.
        assertEquals(2, FormActivityTest.storedVisits().get(0).status);
    }

    @Test
    public void photoIsCaptionedEditedAndDeleted() throws Exception {
        // No sign-in here: capturing, captioning, editing and deleting a photo need no service
        // call.
        ClockoutActivity clockout = clockOut(1.3530, 103.9440);
        clockout.findViewById(R.id.btnCamera).performClick();
        takePhoto(clockout);
        caption(clockout, "Front counter");

        // Tapping the photo reopens the caption screen with the current caption.
        clockout.findViewById(R.id.imgPhoto1).performClick();
        Intent request = nextStarted(clockout, PhotoCaptionActivity.class);
        PhotoCaptionActivity photo = launch(PhotoCaptionActivity.class, request);
        EditText description = photo.findViewById(R.id.txtDescription);
        assertEquals("Front counter", description.getText().toString());
        description.setText("Back counter");
        photo.findViewById(R.id.btnDone).performClick();
        deliverResult(photo, clockout, request);

        clockout.findViewById(R.id.imgPhoto1).performClick();
        request = nextStarted(clockout, PhotoCaptionActivity.class);
        photo = launch(PhotoCaptionActivity.class, request);
        assertEquals("Back counter", ((EditText) photo.findViewById(R.id.txtDescription)).getText().toString());
        // The delete item shows while the photo can still be changed; the read-only test below
        // expects it hidden.
        assertTrue(shadowOf(photo).getOptionsMenu().findItem(R.id.btnDelete).isVisible());
        shadowOf(photo).clickMenuItem(R.id.btnDelete);
        deliverResult(photo, clockout, request);
        // Deleting hides the frame as INVISIBLE and brings back the camera button for a new photo.
        assertEquals(View.INVISIBLE, clockout.findViewById(R.id.flImage1).getVisibility());
        assertEquals(View.VISIBLE, clockout.findViewById(R.id.btnCamera).getVisibility());
    }

    @Test
    public void syncedVisitOpensReadOnly() {
        VisitItem visit = new VisitItem();
        visit.id = "synced-visit";
        visit.storeName = "Orchard Central";
        // Status 1 marks the visit as synced, so the screens open it read-only.
        visit.status = 1;
        visit.rating = 5;
        visit.comment = "All good";
        visit.imageList = new ArrayList<>();
        // A photo known only by its server URL, with no local Uri.
        visit.imageList.add(new SurveyResultImageItem(null, stub.url() + "photos/none.png", "Front counter"));
        ArrayList<VisitItem> visits = new ArrayList<>();
        visits.add(visit);
        prefs().edit().putString("svsVisitKey", new Gson().toJson(visits)).putString("svsFormKey", "[{\"id\":\"F1\",\"name\":\"Kitchen hygiene\",\"surveyList\":[{\"id\":\"Q1\",\"type\":0}]}]").apply();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormActivity.class);
        intent.putExtra("visitDetail", visit);
        // With isClockout set for a synced visit, the list hides its clock-out button, as checked
        // below.
        intent.putExtra("isClockout", true);
        FormActivity form = launch(FormActivity.class, parcelled(intent));
        RecyclerView rvForm = form.findViewById(R.id.rvForm);
        // Row 0 is the clock-out entry, titled Regular Checklist, and its click opens
        // ClockoutActivity.
        assertEquals("Regular Checklist", ((TextView) row(rvForm, 0).findViewById(R.id.tvForm)).getText().toString());
        assertEquals(View.GONE, form.findViewById(R.id.btnClockOut).getVisibility());
        row(rvForm, 0).performClick();

        ClockoutActivity clockout = launch(ClockoutActivity.class, nextStarted(form, ClockoutActivity.class));
        // A stored rating of 5 checks the third button.
        assertTrue(((RadioButton) clockout.findViewById(R.id.rbValue3)).isChecked());
        assertFalse(clockout.findViewById(R.id.txtComment).isEnabled());
        assertEquals(View.GONE, clockout.findViewById(R.id.llBottom).getVisibility());

        clockout.findViewById(R.id.imgPhoto1).performClick();
        PhotoCaptionActivity photo = launch(PhotoCaptionActivity.class, nextStarted(clockout, PhotoCaptionActivity.class));
        assertEquals(View.VISIBLE, photo.findViewById(R.id.llComment).getVisibility());
        assertEquals(View.GONE, photo.findViewById(R.id.llEditText).getVisibility());
        assertEquals("Front counter", ((TextView) photo.findViewById(R.id.tvComment)).getText().toString());
        // The caption shows as plain text, while the edit box stays empty and hidden.
        assertEquals("", ((EditText) photo.findViewById(R.id.txtDescription)).getText().toString());
        assertFalse(shadowOf(photo).getOptionsMenu().findItem(R.id.btnDelete).isVisible());
    }
}
