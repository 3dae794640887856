// Stand-in for Firebase Crash Reporting's FirebaseCrash: logs what it is given.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "report", throwable);
    }
}
