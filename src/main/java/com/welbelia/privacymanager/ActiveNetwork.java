package com.welbelia.privacymanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Class to detect if device is online.
 */
public class ActiveNetwork implements IActiveNetwork {
    /**
     * Check if device is connected or connecting to a network.
     *
     * @return true if connected or connecting to network
     */
    @Override
    public boolean isConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        // A missing connectivity service is treated as offline, which makes the caller fall back
        // to the asset file.
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Connecting also counts as online, so the remote URL may be chosen before the
            // connection is usable.
            result = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        }
        return result;
    }
}
