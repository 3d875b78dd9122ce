/*
 * Shows the app's two stock alert dialogs, each built and shown at once with no reference kept.
 */
package helper;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class SelectionAlertHelper {
    /** One OK button that calls the listener. */
    public static void showSuccessfulAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        // Not cancelable, so neither back nor an outside touch can dismiss it; OK is the only way
        // out and always reaches the listener.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", listener)
                .show();
    }

    /** Confirm calls the listener; Cancel only closes. */
    public static void showConfirmationAlert(Context context, String message, DialogInterface.OnClickListener listener) {
        // Left cancelable, so back or an outside touch also closes it without calling the
        // listener.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Confirm", listener)
                .setNegativeButton("Cancel", null)
                .show();
    }
}
