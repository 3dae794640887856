/*
 * Reports whether the device has an active network that is connected or connecting, and logs the
 * result at debug level; with no active network the result is false.
 */
package com.torvatia.android.liveinpsa.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Connectivity method helper
 */

public abstract class Connectivity {

    private static final String TAG = "Connectivity";

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean result = networkInfo != null && networkInfo.isConnectedOrConnecting();
        Log.d(TAG, "Phone's connectivity status : "+result);
        return result;
    }
}
