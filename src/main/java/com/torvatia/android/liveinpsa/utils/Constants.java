/*
 * Holds preference keys, request codes, share image names and URLs for the app, plus small static
 * helpers. The helpers map a site name to its work calendar URL, tell tablets from phones by
 * physical screen diagonal, sort strings without regard to case, and strip newlines from list
 * entries in place.
 */
package com.torvatia.android.liveinpsa.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class Constants {

    /**
     * File name of a cached image inside its guid and type folder, read by ShareHelper.
     */
    public static final String IMAGE_NAME = "image.png";

    public static final String ANDROID_NEW_INTENT = "android.intent.action.VIEW";
    /**
     * Request code that ShareHelper passes when it asks for storage permission.
     */
    public static final int PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE = 200;

    public static final String KEY_SERVER_THEME = "com.torvatia.liveinpsa.share.data.server.theme";
    public static final String KEY_SERVER_BRANDS = "com.torvatia.liveinpsa.share.data.server.brands";
    public static final String KEY_SERVER_DEPARTMENTS = "com.torvatia.liveinpsa.share.data.server.departments";
    public static final String KEY_SERVER_WORKPLACES = "com.torvatia.liveinpsa.share.data.server.worplaces";

    /**
     * Written together by ShareHelper.saveShareData and read back when a share starts.
     */
    public static final String KEY_SHARE_DATA_GUID = "com.torvatia.liveinpsa.share.data.guid";
    public static final String KEY_SHARE_DATA_TYPE = "com.torvatia.liveinpsa.share.data.type";


    public static final String KEY_WORKPLACE = "com.torvatia.liveinpsa.workplace";
    public static final String KEY_DEPARTMENT = "com.torvatia.liveinpsa.department";
    public static final String KEY_DEPARTMENT_CODE = "com.torvatia.liveinpsa.department_code";
    /**
     * IMAGE_TYPE_TAGLINE and IMAGE_TYPE_PICTURE name the folder of the cached image that
     * ShareHelper attaches, for news and for alerts.
     */
    public static final String IMAGE_TYPE_TAGLINE = "taglineImage";

    public static final String IMAGE_TYPE_PICTURE = "picture";

    public static final String CRITERIA_STATE_UNPUBLISHED = "unpublished";


    /**
     * Keys given to CheckboxGenerator that choose which saved string sets pre-check its boxes.
     */
    public static final String KEY_NEWS = "com.torvatia.liveinpsa.news";
    public static final String KEY_BRANDS = "com.torvatia.liveinpsa.brands";

    public static final String SETTINGS_DIALOG_TITLE_TRICK_DEPARTMENT_WORKPLACE_NONE_SELECTED = "AAAAAAAAA_NONE";
    public static final String SETTINGS_DEPARTMENT_WORKPLACE_NONE_SELECTED = "NONE";

    public static final String CRITERIA_STATE_REPUBLISHED = "republished";
    public static final String CRITERIA_STATE_EDITED = "edited";

    public static final String KEY_ALERT_DETAIL = "com.torvatia.liveinpsa.alert_detail";
    public static final String KEY_NEWS_DETAIL = "com.torvatia.liveinpsa.news_detail";

    /**
     * Keys of string sets in default preferences; CheckboxGenerator reads the workplace,
     * department, brand and theme sets.
     */
    public static final String KEY_LIST_WORKPLACE = "com.torvatia.liveinpsa.list.workplace";
    public static final String KEY_LIST_DEPARTMENT = "com.torvatia.liveinpsa.list.department";
    public static final String KEY_LIST_DEPARTMENT_CODE = "com.torvatia.liveinpsa.list.department_code";
    public static final String KEY_LIST_WORKPLACE_CODE = "com.torvatia.liveinpsa.list.workplace_code";
    public static final String KEY_LIST_BRANDS= "com.torvatia.liveinpsa.list.brands";
    public static final String KEY_LIST_THEME_NEWS = "com.torvatia.liveinpsa.list.theme.news";
    public static final String KEY_LIST_THEME_BRANDS = "com.torvatia.liveinpsa.list.theme.brands";


    public static final String KEY_BRANDS_PARAMS_OPENED = "com.torvatia.liveinpsa.share.brands.params.opened";
    public static final String KEY_ACTU_PARAMS_OPENED = "com.torvatia.liveinpsa.share.actus.params.opened";

    public static final String KEY_ALERT_NOT_READ = "com.torvatia.liveinpsa.alert_not_read";

    public static final String KEY_LAST_UPDATE_REQUEST = "com.torvatia.liveinpsa.key_last_update_request";
    public static final String KEY_LOCALE_APP = "com.torvatia.liveinpsa.locale_app";

    /**
     * REDIRECT_URL_CORPORATE is the link ShareHelper shares through Facebook when an item has no
     * image URL.
     */
    public static final String REDIRECT_URL_CORPORATE = "https://www.corporate.example/";
    public static final String REDIRECT_URL_SERVICE = "https://portal.intranet.example/#/services";

    public static final String KEY_NOTIFICATION_ALERT_TITLE = "com.torvatia.liveinpsa.notification_alert_title";
    public static final String KEY_ALLOW_NOTIFICATION = "com.torvatia.liveinpsa.allow_notification";

    public static final String KEY_TOPIC_CORPORATE = "ALL";

    public static final String IMAGE_TYPE_SIMPLE = "simplenewsImage";

    public static final int MAX_NEWS_DATE = 30;
    public static final int MAX_ALERT_DATE = 7;

    public static final String CRITERIA_STATE_CORPORATE = "Corporate";

    public static final String KEY_UPDATE_NEWS_LIST = "com.torvatia.liveinpsa.key_update_news_list";

    public static final int SUGGESTED_NEWS_SIZE = 3;

    public static final int REQUEST_MAIN_ACTIVITY = 2;
    public static final int REQUEST_FIRST_CONNECTION_ACTIVITY = 3;
    public static final int REQUEST_PARAMETER_ACTIVITY = 4;

    public static final int SCREEN_POSITION_0 = 0;
    public static final int SCREEN_POSITION_2 = 2;


    /**
     * Matches the exact site name, case and accents included; both Sochaux names share one URL,
     * and an unknown name returns the empty string.
     */
    public static String getCalendarUrl(String url){
        String result = "";
        switch (url) {
        case "Sochaux":
        case "Sochaux-Belchamp":
            result = "https://site.corporate.example/sochaux/fr/work-calendar/";
            break;
        case "Vesoul":
            result = "https://site.corporate.example/vesoul/fr/work-calendar/";
            break;
        case "Mangualde":
            result = "https://site.corporate.example/mangualde/pt-pt/work-calendar/";
            break;
        case "Rennes":
            result = "https://site.corporate.example/rennes/fr/work-calendar/";
            break;
        case "Madrid":
            result = "https://site.corporate.example/madrid/es/work-calendar/";
            break;
        case "Valenciennes":
            result = "https://site.corporate.example/valenciennes/fr/work-calendar/";
            break;
        case "Vigo":
            result = "https://site.corporate.example/vigo/es/work-calendar/";
            break;
        case "Caen":
            result = "https://site.corporate.example/caen/fr/work-calendar/";
            break;
        case "Sevelnord":
            result = "https://site.corporate.example/sevelnord/fr/work-calendar/";
            break;
        case "Poissy":
            result = "https://site.corporate.example/poissy/fr/work-calendar/";
            break;
        case "Douvrin":
            result = "https://site.corporate.example/francaise-de-mecanique/fr/work-calendar/";
            break;
        case "Sept-Fons":
            result = "https://site.corporate.example/sept-fons/fr/work-calendar/";
            break;
        case "Charleville":
            result = "https://site.corporate.example/charleville/fr/work-calendar/";
            break;
        case "Trémery-Metz":
            result = "https://site.corporate.example/tremery-metz/fr/work-calendar/";
            break;
    }
        return result;
    }

    public static boolean isTablet(Context context) {
        // The context must be an Activity; any other context fails this cast with
        // ClassCastException.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // Pixels divided by dots per inch give each side in inches, and the diagonal follows by
        // Pythagoras: 1200 x 1920 pixels at 240 dpi is 5 and 8 inches, the root of 89, about 9.4
        // inches, so the device counts as a tablet.
        double x = Math.pow((double) displayMetrics.widthPixels / displayMetrics.densityDpi, 2);
        double y = Math.pow((double) displayMetrics.heightPixels / displayMetrics.densityDpi, 2);
        double sizeScreen = Math.sqrt(x + y);

        return sizeScreen >= 7;
    }

    /**
     * Sorts in place, ignoring case, so "apple" comes before "Banana"; entries that differ only in
     * case keep their order, as Collections.sort is stable.
     */
    public static void sort(List<String> listToSort){
        Collections.sort(listToSort, new Comparator<String>() {
            @Override
            public int compare(String left, String right) {
                return left.compareToIgnoreCase(right);
            }
        });
    }

    /**
     * Only newline characters are removed, not spaces: "Site\nA" becomes "SiteA". ListIterator.set
     * swaps the entry without a structural change, so the iteration continues.
     */
    public static void deleteSpaceInList(List<String> listStringWithSpace){
        for(ListIterator<String> it = listStringWithSpace.listIterator(); it.hasNext(); ){
            String s = it.next();
            String cleaned = s.replaceAll("\n","");
            if (!cleaned.equals(s)) {
                it.set(cleaned);
            }
        }
    }
}
