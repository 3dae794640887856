/*
 * For each push message, raises the stored unread-alert count by one and saves the notification
 * title together with that count in one apply. It then sets the launcher badge to the new count
 * and posts the notification as a NotificationEvent.
 */
package com.torvatia.android.liveinpsa.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torvatia.android.liveinpsa.events.NotificationEvent;
import com.torvatia.android.liveinpsa.utils.Constants;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the notified alert title for MainActivity, counts it on the launcher badge and posts it
 * to the open screens.
 */
public class LiveInMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing count starts at 0, so the first message stores 1; Badge.resetBadge puts it
        // back to 0.
        int count = prefs.getInt(Constants.KEY_ALERT_NOT_READ, 0) + 1;
        prefs.edit().putString(Constants.KEY_NOTIFICATION_ALERT_TITLE, notification.getTitle())
                .putInt(Constants.KEY_ALERT_NOT_READ, count).apply();
        ShortcutBadger.applyCount(getApplicationContext(), count);
        // The post comes after the edit, so subscribers already find the new title in preferences.
        EventBus.getDefault().post(new NotificationEvent(notification));
    }
}
