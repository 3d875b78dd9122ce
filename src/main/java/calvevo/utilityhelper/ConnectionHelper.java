/*
 * Reports whether any network on the device is in the CONNECTED state. From Lollipop on it checks
 * each network one by one; on older versions it uses the all-network-info list.
 */
package calvevo.utilityhelper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class ConnectionHelper {
    public static boolean isConnected(Context context){
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Without a connectivity service, the method reports no connection.
        if (cm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = cm.getAllNetworks();
                NetworkInfo networkInfo;
                for (int i = 0; i < networks.length; i++) {
                    networkInfo = cm.getNetworkInfo(networks[i]);
                    // The first connected network ends the scan, and networks whose info is null
                    // are skipped.
                    if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) return true;
                }
            } else {
                NetworkInfo[] nis = cm.getAllNetworkInfo();
                if (nis != null) {
                    for (int i = 0; i < nis.length; i++) if (nis[i].getState() == NetworkInfo.State.CONNECTED) return true;
                }
            }
        }

        return false;
    }
}
