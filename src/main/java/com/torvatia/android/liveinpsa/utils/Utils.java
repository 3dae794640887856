/*
 * Static helpers that build locale codes from the default Locale's language, and a density bucket
 * name from the display metrics.
 */
package com.torvatia.android.liveinpsa.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class Utils {

    public static String getSpecificLiveInLocaleForTopic() {
        // Uses the language code twice and ignores the country, so language "fr" gives "FR_FR".
        Log.d("livein language", Locale.getDefault().getLanguage().toUpperCase() + "_" + Locale.getDefault().getLanguage().toUpperCase());
        return Locale.getDefault().getLanguage().toUpperCase() + "_" + Locale.getDefault().getLanguage().toUpperCase();
    }

    public static String getSpecificLiveInLocaleForRestRequest() {
        // Lowercase language, a dash, then the same language in uppercase: "fr" gives "fr-FR".
        Log.d("livein language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getLanguage().toUpperCase());
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getLanguage().toUpperCase();
    }

    public static String getDensity(Context context) {
        String density;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // DENSITY_LOW, and any value not listed (such as DENSITY_TV or other intermediate
        // densities), falls back to "MDPI".
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                density = "MDPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = "MDPI";
                break;

            case DisplayMetrics.DENSITY_HIGH:
                density = "HDPI";
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                density = "XHDPI";
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                density = "XXHDPI";
                break;

            case DisplayMetrics.DENSITY_XXXHIGH:
                density = "XXXHDPI";
                break;

            default:
                density = "MDPI";
        }

        return density;
    }


}
