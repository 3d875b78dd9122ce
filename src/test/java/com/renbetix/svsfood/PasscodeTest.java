/*
 * Walks the passcode through one ordered test. SettingActivity rejects empty and mismatched
 * entries and then stores a matched code under svsPasscodeKey. The splash prompts for that code,
 * answering a wrong one with a toast and accepting the right one. Turning the switch off clears
 * the code again. Each stage reads the preference the stage before it wrote, so the steps cannot
 * be reordered.
 */
package com.renbetix.svsfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A passcode set in SettingActivity, which the splash then asks for; clearing it stops the prompt. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest extends AppTestSupport {

    @Test
    public void passcodeIsSetThenAskedAtStartThenCleared() {
        SettingActivity setting = launch(SettingActivity.class, null);
        ((Switch) setting.findViewById(R.id.swPasscode)).setChecked(true);
        // Turning the switch on reveals the entry fields that the confirm checks below depend on.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.llPasscode).getVisibility());
        setting.findViewById(R.id.btnConfirm).performClick();
        // With both fields empty, Confirm shows the emptiness message instead of saving anything.
        waitFor(() -> "Passcode or Confirm passcode cannot be empty".equals(dialogMessage()));

        ((EditText) setting.findViewById(R.id.txtPasscode)).setText("1234");
        ((EditText) setting.findViewById(R.id.txtConfirmPasscode)).setText("4321");
        setting.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> "Passcode and confirm passcode do not match".equals(dialogMessage()));

        ((EditText) setting.findViewById(R.id.txtConfirmPasscode)).setText("1234");
        setting.findViewById(R.id.btnConfirm).performClick();
        // With matching entries the screen finishes and the code is saved in plain form.
        assertTrue(setting.isFinishing());
        assertEquals("1234", prefs().getString("svsPasscodeKey", ""));

        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        // The dialog is matched by its passcode field because the latest dialog could still be one
        // of the settings messages shown earlier.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtPasscode) != null);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.txtPasscode)).setText("0000");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Incorrect passcode", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves the prompt open, so the user can try again in the same dialog.
        assertTrue(prompt.isShowing());

        ((EditText) prompt.findViewById(R.id.txtPasscode)).setText("1234");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The right code dismisses the prompt and the splash moves on to LoginActivity.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertFalse(prompt.isShowing());
        nextStarted(splash, LoginActivity.class);

        setting = launch(SettingActivity.class, null);
        Switch swPasscode = setting.findViewById(R.id.swPasscode);
        // A relaunched settings screen shows the switch on, restored from the stored code.
        assertTrue(swPasscode.isChecked());
        swPasscode.setChecked(false);
        setting.findViewById(R.id.btnConfirm).performClick();
        // The default here is null, so reading an empty string shows the key was written empty
        // rather than removed.
        assertEquals("", prefs().getString("svsPasscodeKey", null));
    }
}
