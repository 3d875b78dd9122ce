/*
 * Starts the launcher activity under Robolectric and checks where it leads. It goes to login on a
 * fresh install and to the main screen once signed in. Offline, it shows an update prompt or falls
 * back on the stored user, and it shows a server-error message when the service answers with HTML.
 * start builds the splash screen, waits for the activity it starts and hands back that intent.
 */
package com.renbetix.svsfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: SplashscreenActivity, the launcher, against the stub server. Prints the screen it
 * reaches, so `mvn test -Dtest=AppStartTest` is also how the app is started here.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

    static Intent start() {
        final Activity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        // The splash screen reaches its next activity only after background work, so this polls
        // instead of checking right after setup.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue, unlike the peek used while
        // waiting.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("The app reached " + next.getComponent().getShortClassName());
        return next;
    }

    @Test
    public void freshInstallReachesRegistration() {
        assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void verifiedUserReachesMainScreen() throws Exception {
        signIn("ben.lim@example.com", "device-1");
        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
        // The splash screen records the verified status in preferences on its way to the main
        // screen.
        assertTrue(prefs().getBoolean("svsUserStatusKey", false));
    }

    @Test
    public void offlineTheStoredVersionAndUserServe() throws Exception {
        signIn("ben.lim@example.com", "device-1");
        goOffline();
        // With the network gone the splash screen decides from the stored version alone; this
        // value brings up the update prompt instead of a next activity.
        prefs().edit().putString("svsMobileVersionKey", "2.1").apply();
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        waitFor(() -> "Please update app from Google Store".equals(dialogMessage()));

        prefs().edit().putString("svsMobileVersionKey", "2.2").apply();
        // Clearing the in-memory user makes the start below restore it from the preferences signIn
        // saved.
        helper.SharedResources.user = null;
        Intent next = start();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ben Lim", helper.SharedResources.user.name);
    }

    /** A server that answers every request with an HTML error page, as a proxy in front of the service may */
    private static String errorPageServer() throws Exception {
        // Port 0 lets the system pick a free loopback port; the URL built from it keeps the
        // service's path, so the app's request paths resolve under it.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = "<html><body>Service unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/SVSFOODMobile/";
    }

    @Test
    public void anErrorPageInsteadOfJsonIsShownAsServerError() throws Exception {
        String errorPage = errorPageServer();
        helper.SharedResources.serverUrl = errorPage;
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        waitFor(() -> "Server error".equals(dialogMessage()));

        // the version answers; the login after the passcode gets the error page
        signIn("ben.lim@example.com", "device-1");
        prefs().edit().putString("svsPasscodeKey", "1234").apply();
        // The version check has to pass against the working service before the passcode prompt
        // appears.
        helper.SharedResources.serverUrl = stub.url();
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtPasscode) != null);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Swapping the address only while the prompt is open leaves the earlier version check on
        // the working service.
        helper.SharedResources.serverUrl = errorPage;
        ((EditText) prompt.findViewById(R.id.txtPasscode)).setText("1234");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Server error".equals(dialogMessage()));
    }
}
