/*
 * Shows a one-button message dialog, and pulls an error message out of an API response, using a
 * fixed text when the response has none.
 */
package calvevo.utilityhelper;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertHelper {
    public static void showSimpleAlert(String caption, Context context) {
        final AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setMessage(caption);

        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });

        alert.show();
    }

    public static String getAPIError(JSONObject jsonData) {
        String errorMessage = "";
        try {
            // getString throws if the key is missing. errorMessage then stays empty, so the
            // fallback below applies.
            errorMessage = jsonData.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (StringHelper.isNullOrEmpty(errorMessage)) {
            errorMessage = "Unable connect to server";
        }

        return errorMessage;
    }
}
