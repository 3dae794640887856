/*
 * Covers several static helpers in one test. They are the calendar URL by site name, line-break
 * removal and sorting of a list, and tablet and density detection from Robolectric qualifiers. It
 * also covers the locale strings for push topics and REST calls, the online check and the badge
 * reset.
 */
package com.torvatia.android.liveinpsa.utils;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;

import com.torvatia.android.liveinpsa.AppTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpersTest extends AppTestBase {

    @Test
    public void publicHelpers() {
        String url = "https://site.corporate.example/";
        // "Sochaux-Belchamp" gives the "sochaux" path and "Douvrin" gives
        // "francaise-de-mecanique". A name that is not mapped, here the lowercase "sochaux", gives
        // an empty string rather than the base URL.
        assertEquals(url + "sochaux/fr/work-calendar/", Constants.getCalendarUrl("Sochaux-Belchamp"));
        assertEquals(url + "francaise-de-mecanique/fr/work-calendar/", Constants.getCalendarUrl("Douvrin"));
        assertEquals("", Constants.getCalendarUrl("sochaux"));

        List<String> list = new ArrayList<>(Arrays.asList("b\n", "a", "A", "c d\r"));
        // "b\n" loses its line break, but "c d\r" keeps both its inner space and its "\r". The
        // sort then places "a" and "A" ahead of "b".
        Constants.deleteSpaceInList(list);
        Constants.sort(list);
        assertEquals(Arrays.asList("a", "A", "b", "c d\r"), list);

        Activity phone = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(Constants.isTablet(phone));
        assertEquals("MDPI", Utils.getDensity(phone));
        // The "+" prefix adds these qualifiers to the current ones. Only activities built
        // afterwards get the 800dp by 1280dp xhdpi configuration, so the tablet activity is built
        // after this line.
        RuntimeEnvironment.setQualifiers("+w800dp-h1280dp-xhdpi");
        Activity tablet = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Constants.isTablet(tablet));
        assertEquals("XHDPI", Utils.getDensity(tablet));

        // The topic form uses an underscore and upper case, and the REST form uses a hyphen. A
        // pt-BR default locale gives PT_PT and pt-PT, so the Brazilian country code is not passed
        // through.
        assertEquals("FR_FR", Utils.getSpecificLiveInLocaleForTopic());
        assertEquals("fr-FR", Utils.getSpecificLiveInLocaleForRestRequest());
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals("PT_PT", Utils.getSpecificLiveInLocaleForTopic());
        assertEquals("pt-PT", Utils.getSpecificLiveInLocaleForRestRequest());

        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) phone.getSystemService(Activity.CONNECTIVITY_SERVICE));
        // A null active network counts as offline, as does a DISCONNECTED one. A CONNECTING
        // network already counts as online.
        cm.setActiveNetworkInfo(null);
        assertFalse(Connectivity.isOnline(phone));
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, 1, 0, true, State.DISCONNECTED));
        assertFalse(Connectivity.isOnline(phone));
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTING, 1, 0, true, State.CONNECTING));
        assertTrue(Connectivity.isOnline(phone));

        // The -1 default in the read below shows that resetBadge really writes 0, not just leaves
        // the key absent.
        prefs().edit().putInt(Constants.KEY_ALERT_NOT_READ, 4).commit();
        Badge.resetBadge(phone);
        assertEquals(0, prefs().getInt(Constants.KEY_ALERT_NOT_READ, -1));
    }
}
