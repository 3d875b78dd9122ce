/*
 * Shared base for the Robolectric tests. It starts the mobile service once for the test JVM and
 * points the app's static SharedResources at it before each test. Its helpers drive the main
 * looper, read and click dialogs, pass intents and results between activities, fake location and
 * camera, and call the service's REST paths directly. Static fields outlive a test, so pointAtStub
 * clears them each time, while Robolectric gives each test fresh preferences and files.
 */
package com.renbetix.svsfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import datacontract.ConfigurationItem;
import datacontract.UserItem;

import helper.SharedResources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import stubserver.MobileServiceStub;

/** Runs the app against the stub of the mobile REST service, started once in-process. */
public abstract class AppTestSupport {
    /** A 1x1 PNG */
    static final byte[] PHOTO = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    /**
     * Created by the first test to run and reused by every later one in the same JVM, so what the
     * service keeps is shared across tests.
     */
    static MobileServiceStub stub;

    @Before
    public void pointAtStub() throws Exception {
        if (stub == null) stub = MobileServiceStub.start(0);
        SharedResources.serverUrl = stub.url();
        // User and configuration are cleared so that one test's sign-in cannot carry into the
        // next.
        SharedResources.user = null;
        SharedResources.configuration = null;
        // FileProvider keeps its roots statically; each test has its own files folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection opens it before the clear.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    static SharedPreferences prefs() {
        // All helpers and tests read and write preferences through this one file name.
        return RuntimeEnvironment.getApplication().getSharedPreferences("svsAppKey", Context.MODE_PRIVATE);
    }

    /** Runs the main looper, its clock 50 ms a step, until the condition holds; AsyncTasks run on their threads. */
    static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds of 50 ms looper time plus a 20 ms real sleep: about 25 s of looper
        // clock and 10 s of wall time before the test fails. The sleep gives background threads
        // time to finish, and idleFor then runs what they posted to the main thread.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Android copies extras through a Parcel between activities; Robolectric does not. */
    static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds so reading starts where writing started.
        parcel.setDataPosition(0);
        // The copy is rebuilt from the parcel, so extras that do not parcel correctly fail here as
        // they would on a device.
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The next activity the given one started, its extras parcelled, asserted to be of that class. */
    static Intent nextStarted(Activity activity, Class<?> expected) {
        // Takes the intent off the shadow's queue, so each call sees the next started activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent.getComponent().getClassName() + " instead of " + expected.getName());
        }
        // Returns a parcelled copy, so the receiving activity gets its extras rebuilt, as on a
        // device.
        return parcelled(intent);
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup runs create, start, post-create, resume and makes the activity visible before it
        // is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Also null once the latest dialog is dismissed, so a wait can hold out for the next one.
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        // Alert dialogs put their text in android.R.id.message; a dialog without that view gives
        // null.
        return message == null ? null : message.getText().toString();
    }

    /**
     * Expects the latest dialog to be an appcompat AlertDialog; the idle then runs whatever the
     * click posted, such as the next dialog.
     */
    static void clickDialogButton(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(RecyclerView list, int position) {
        // A RecyclerView binds no rows until it is measured and laid out; the fixed 1080x1920 size
        // gives it room for its first rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Throws NullPointerException when the position has no laid-out holder, for example a row
        // past the end of the list.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Registers and verifies a staff member straight with the stub; the app is then signed in as them. */
    static String signIn(String email, String deviceId) throws Exception {
        // Registration comes first so the verification below has a code to check; that code is the
        // one stub.codeFor gives for the email.
        post("authentications.svc/register/", "{\"email\":\"" + email + "\",\"deviceId\":\"" + deviceId + "\"}");
        JsonObject answer = new Gson().fromJson(post("authentications.svc/verification/",
                "{\"email\":\"" + email + "\",\"deviceId\":\"" + deviceId + "\",\"verificationCode\":\"" + stub.codeFor(email) + "\"}"), JsonObject.class);
        // The user and configuration go into memory, and the user and registration also go into
        // preferences, where a later start from the splash screen finds them.
        SharedResources.user = new Gson().fromJson(answer.get("user"), UserItem.class);
        SharedResources.configuration = new Gson().fromJson(answer.get("configuration"), ConfigurationItem.class);
        prefs().edit().putString("svsRegisterKey", "{\"email\":\"" + email + "\",\"deviceId\":\"" + deviceId + "\"}")
                .putString("svsUserKey", answer.get("user").toString()).apply();
        // The session token, which later calls send as the s query parameter.
        return SharedResources.user.session;
    }

    static void goOffline() {
        // With every network removed, the app's connectivity checks find none.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
    }

    /** Location allowed, with GPS at the given fix */
    static void locateAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The forms the server gives, cached as MainActivity caches them for FormActivity */
    static void cacheForms() throws Exception {
        // Signs in only when no user is set, since the store list call needs a session.
        if (SharedResources.user == null) signIn("ben.lim@example.com", "device-forms");
        JsonObject answer = new Gson().fromJson(get("stores.svc/?s=" + SharedResources.user.session), JsonObject.class);
        prefs().edit().putString("svsFormKey", answer.get("formList").toString()).apply();
    }

    /** Hands the result the finished activity set back to the one that started it. */
    static void deliverResult(Activity finished, Activity caller, Intent request) {
        // Fails unless the activity called finish, so a result is never handed back from one still
        // open.
        assertTrue(finished.isFinishing());
        Intent result = shadowOf(finished).getResultIntent();
        // The result intent is parcelled like a start intent; a finish with no result intent
        // passes null.
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), result == null ? null : parcelled(result));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the question page with this one-based number */
    static View page(FragmentActivity activity, int number) {
        // Idles first so pending fragment transactions commit and their views are created.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Matches on the number argument and skips fragments whose view is not created yet.
            if (fragment.getArguments() != null && fragment.getArguments().getInt("number") == number && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + number);
    }

    /** A camera, its permission, and an app that answers the capture intent */
    static void allowCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Declares a camera and registers one app for ACTION_IMAGE_CAPTURE, so a lookup for a
        // handler of that intent finds one.
        packageManager.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "CameraActivity";
        packageManager.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Answers the capture intent as the camera app would: a photo in the file the activity asked for. */
    static void takePhoto(Activity activity) throws Exception {
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Takes the output Uri's last segment as the file name inside the activity's external
        // Pictures folder.
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
        Files.write(photo.toPath(), PHOTO);
        // No data intent comes back, because with EXTRA_OUTPUT the photo is already in the file.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Captions the new photo in PhotoCaptionActivity and hands it back. */
    static void caption(Activity activity, String caption) {
        Intent request = nextStarted(activity, PhotoCaptionActivity.class);
        PhotoCaptionActivity photo = launch(PhotoCaptionActivity.class, request);
        ((TextView) photo.findViewById(R.id.txtDescription)).setText(caption);
        photo.findViewById(R.id.btnDone).performClick();
        deliverResult(photo, activity, request);
    }

    static String get(String path) throws Exception {
        try (InputStream in = new URL(stub.url() + path).openStream()) {
            // Goes straight to the service with no app code involved; the body is read as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(stub.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an error status, so a failed call fails the test.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8);
        }
    }
}
