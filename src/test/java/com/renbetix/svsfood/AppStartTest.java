package com.renbetix.svsfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: SplashscreenActivity, the launcher, against the stub server. Prints the screen it
 * reaches, so `mvn test -Dtest=AppStartTest` is also how the app is started here.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

    static Intent start() {
        final Activity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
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
        assertTrue(prefs().getBoolean("svsUserStatusKey", false));
    }

    @Test
    public void offlineTheStoredVersionAndUserServe() throws Exception {
        signIn("ben.lim@example.com", "device-1");
        goOffline();
        prefs().edit().putString("svsMobileVersionKey", "2.1").apply();
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        waitFor(() -> "Please update app from Google Store".equals(dialogMessage()));

        prefs().edit().putString("svsMobileVersionKey", "2.2").apply();
        helper.SharedResources.user = null;
        Intent next = start();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ben Lim", helper.SharedResources.user.name);
    }
}
