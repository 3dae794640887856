// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the base of the app's push service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called with each pushed message. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
