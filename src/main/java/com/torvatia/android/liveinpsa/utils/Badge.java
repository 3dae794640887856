package com.torvatia.android.liveinpsa.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import me.leolin.shortcutbadger.ShortcutBadger;

public class Badge {

    /**
     * Sets the unread-alert count to 0 and clears the launcher badge.
     */
    public static void resetBadge(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(Constants.KEY_ALERT_NOT_READ, 0).apply();
        ShortcutBadger.removeCount(context);
    }
}
