/*
 * Covers sign-up against the server stub in three tests. LoginActivity validates and registers an
 * email, then opens CodeActivity. CodeActivity checks the emailed code and stores the user before
 * MainActivity opens, and also offers version and reset actions. The register helper posts
 * straight to the stub and writes svsRegisterKey, which is the state CodeActivity starts from.
 */
package com.renbetix.svsfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registration by work email (LoginActivity), then the emailed code (CodeActivity). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends AppTestSupport {

    @Test
    public void emailIsRegisteredWithTheServer() {
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.btnRegister).performClick();
        // Empty input is caught locally and shows its dialog at once, whereas the server checks
        // below are waited for.
        assertEquals("Email cannot be empty", dialogMessage());

        ((EditText) login.findViewById(R.id.txtEmail)).setText("nobody@example.com");
        login.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> "Email address is not registered".equals(dialogMessage()));

        ((EditText) login.findViewById(R.id.txtEmail)).setText("cara.wong@example.com ");
        login.findViewById(R.id.btnRegister).performClick();
        waitFor(login::isFinishing);
        nextStarted(login, CodeActivity.class);
        assertTrue(prefs().getString("svsRegisterKey", "").contains("\"email\":\"cara.wong@example.com\""));
    }

    @Test
    public void codeIsVerifiedBeforeTheMainScreen() throws Exception {
        register("cara.wong@example.com");
        CodeActivity code = launch(CodeActivity.class, null);
        EditText txtCode = code.findViewById(R.id.txtCode);

        code.findViewById(R.id.btnEnter).performClick();
        waitFor(() -> "Verification code cannot be empty".equals(dialogMessage()));

        txtCode.setText("12345x");
        code.findViewById(R.id.btnEnter).performClick();
        waitFor(() -> "Invalid verification code".equals(dialogMessage()));

        // The stub hands back the code it issued for this email, standing in for reading the mail.
        txtCode.setText(stub.codeFor("cara.wong@example.com"));
        code.findViewById(R.id.btnEnter).performClick();
        waitFor(() -> "Email verification successful".equals(dialogMessage()));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        nextStarted(code, MainActivity.class);
        // A verified code saves the user with the name the server returned.
        assertTrue(prefs().getString("svsUserKey", "").contains("\"name\":\"Cara Wong\""));
    }

    @Test
    public void registrationIsResetAndVersionShown() throws Exception {
        register("ben.lim@example.com");
        CodeActivity code = launch(CodeActivity.class, null);

        code.findViewById(R.id.Version).performClick();
        waitFor(() -> "Version:2.2".equals(dialogMessage()));

        code.findViewById(R.id.btnReset).performClick();
        assertEquals("Confirm to reset registration?", dialogMessage());
        // Reset needs confirming first and then shows a success dialog before returning to
        // LoginActivity.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Registration reset successful".equals(dialogMessage()));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        nextStarted(code, LoginActivity.class);
        assertEquals("", prefs().getString("svsRegisterKey", null));
        // After reset, the stored registration is written empty and the stub no longer holds a
        // code for the email.
        assertEquals(null, stub.codeFor("ben.lim@example.com"));
    }

    private static void register(String email) throws Exception {
        // The JSON is built by concatenation, so an email containing a quote would break it. The
        // device id is fixed.
        String registerItem = "{\"email\":\"" + email + "\",\"deviceId\":\"device-2\"}";
        post("authentications.svc/register/", registerItem);
        prefs().edit().putString("svsRegisterKey", registerItem).apply();
    }
}
