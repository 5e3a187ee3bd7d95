/*
 * Tells whether the device is online from the active network that the connectivity service
 * reports.
 */
package es.valrerio.valrerio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Static helper only; it is never instantiated.
 */
final class DetectConnection {

    private DetectConnection() {

    }

    /**
     * True when there is an active network and it is connected.
     */
    static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both give false rather than an exception.
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }
}
