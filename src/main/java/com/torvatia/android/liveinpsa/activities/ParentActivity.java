/*
 * Serves as the base activity that reads and writes the app's default SharedPreferences: ask-once
 * permission flags, the saved topic locale, workplace and department code sets, the last update
 * request date, and the news-refresh flag. It also manages the Firebase topics "<code>-<LOCALE>"
 * and KEY_TOPIC_CORPORATE-<LOCALE> for the saved workplace codes. When the locale changes,
 * unSubscribeTopicsOfLastLocale has to run before saveLocaleToPref overwrites the locale it reads.
 * subscribeToTopics then adds the current locale's topics.
 */
package com.torvatia.android.liveinpsa.activities;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.torvatia.android.liveinpsa.R;
import com.torvatia.android.liveinpsa.utils.Constants;
import com.torvatia.android.liveinpsa.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Base of the app's screens: runtime permissions, topic subscriptions and the saved settings.
 */
public class ParentActivity extends AppCompatActivity {

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    private static String currentLocale() {
        // Upper-casing makes topic names and the saved KEY_LOCALE_APP match exactly, for example
        // "FR_FR".
        return Utils.getSpecificLiveInLocaleForTopic().toUpperCase();
    }

    /**
     * Runtime permissions exist above API 22.
     */
    public boolean hasRuntimePermissions() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public boolean shouldWeAsk(String permission) {
        // The preference key is the permission name itself. The default of true means a permission
        // never marked is still asked for.
        return prefs().getBoolean(permission, true);
    }

    protected void markAsAsked(String permission) {
        prefs().edit().putBoolean(permission, false).apply();
    }

    protected boolean hasPermission(String permission) {
        // Below API 23 no check is made, and the result is always true.
        return !hasRuntimePermissions() || ContextCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Nothing saved counts as changed.
     */
    public boolean hasLocaleChanged() {
        // With no saved locale, equals(null) is false, so the method reports a change.
        return !currentLocale().equals(prefs().getString(Constants.KEY_LOCALE_APP, null));
    }

    public void saveLocaleToPref() {
        prefs().edit().putString(Constants.KEY_LOCALE_APP, currentLocale()).apply();
    }

    /**
     * A null locale means the current one. Unsubscribes "<code>-<LOCALE>" for each saved workplace
     * code, then "ALL-<LOCALE>".
     */
    public void unSubScribeToAllTopics(String locale) {
        if (locale == null) {
            // unSubscribeTopicsOfLastLocale passes null when no locale was ever saved, and that
            // falls back to the current locale.
            locale = currentLocale();
        }
        for (String code : getListWorkplaceCode()) {
            // An empty code is skipped because it would give a topic of just "-<LOCALE>".
            if (!code.isEmpty()) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(code + "-" + locale);
            }
        }
        FirebaseMessaging.getInstance().unsubscribeFromTopic(Constants.KEY_TOPIC_CORPORATE + "-" + locale);
    }

    public void unSubscribeTopicsOfLastLocale() {
        // Reads the saved locale, so this must run before saveLocaleToPref replaces it.
        unSubScribeToAllTopics(prefs().getString(Constants.KEY_LOCALE_APP, null));
    }

    public void subscribeToTopics() {
        String locale = currentLocale();
        for (String code : getListWorkplaceCode()) {
            if (!code.isEmpty()) {
                FirebaseMessaging.getInstance().subscribeToTopic(code + "-" + locale);
            }
        }
        FirebaseMessaging.getInstance().subscribeToTopic(Constants.KEY_TOPIC_CORPORATE + "-" + locale);
    }

    public boolean isNotificationAllowed() {
        return prefs().getBoolean(Constants.KEY_ALLOW_NOTIFICATION, true);
    }

    public String getLastUpdateRequestDate() {
        return prefs().getString(Constants.KEY_LAST_UPDATE_REQUEST, null);
    }

    public void setLastUpdateRequestDate(String date) {
        prefs().edit().putString(Constants.KEY_LAST_UPDATE_REQUEST, date).apply();
    }

    public void resetLastUpdateRequestDate() {
        prefs().edit().remove(Constants.KEY_LAST_UPDATE_REQUEST).apply();
    }

    public List<String> getListWorkplaceCode() {
        // Returns a new list on each call. Its order follows the set's iteration and is not fixed.
        return new ArrayList<>(prefs().getStringSet(Constants.KEY_LIST_WORKPLACE_CODE, new HashSet<String>()));
    }

    public List<String> getListDepartmentCode() {
        return new ArrayList<>(prefs().getStringSet(Constants.KEY_LIST_DEPARTMENT_CODE, new HashSet<String>()));
    }

    /**
     * MainActivity reloads its tabs when it comes back to the front with this set.
     */
    public void setNeedToRefreshPref(boolean needToRefresh) {
        prefs().edit().putBoolean(Constants.KEY_UPDATE_NEWS_LIST, needToRefresh).apply();
    }

    public void customizeToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_name);
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));
        }
    }
}
