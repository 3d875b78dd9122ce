/*
 * Checks a runtime permission and, if it is missing, asks for it, either directly or after a
 * dialog that explains the need. The method returns true only when the permission is already held
 * or the platform predates runtime permissions. Otherwise it returns false at once, and the user's
 * answer arrives later through the activity's permission-result callback with the given request
 * code, such as one of the constants below.
 */
package calvevo.utilityhelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {
    public static final int PERMISSION_REQUEST_CAMERA = 888;
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 742;
    public static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 456;
    public static final int PERMISSION_REQUEST_LOCATION = 658;

    public static Boolean checkPermission(final Context context, final String permissionCode,
                                             String permissionName, final int requestCode){
        // Before API 23, permissions are granted at install, so no check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            int checkPerm = ContextCompat.checkSelfPermission(context, permissionCode);
            if (checkPerm == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // The context must be an Activity, or this cast throws ClassCastException.
                Activity activity = (Activity) context;
                // True when the user declined before without choosing not to be asked again. The
                // dialog then explains the need, and the request is made only if the user taps
                // Allow.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        permissionCode)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setCancelable(true);
                    alert.setTitle("Permission necessary");
                    alert.setMessage(permissionName + " permission is necessary");

                    alert.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{permissionCode}, requestCode);
                        }
                    });

                    alert.create().show();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{permissionCode},
                            requestCode);
                }

                // The result is false even when a request is now pending, or when the dialog was
                // dismissed without asking.
                return false;
            }
        }
    }
}
