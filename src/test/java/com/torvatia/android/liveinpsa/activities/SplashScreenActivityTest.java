/*
 * Runs the splash screen against the API and checks three outcomes. A normal start caches the
 * server lists in SharedPreferences and the workplaces in Realm, then starts the main screen. A
 * base URL that fails shows an "ERROR" toast and still opens the main screen. Pressing back and
 * destroying the activity lets the fetch finish but starts no screen. runUntil polls until its
 * condition holds, and idling the main looper's clock lets any delayed start run.
 */
package com.torvatia.android.liveinpsa.activities;

import android.content.Intent;

import com.torvatia.android.liveinpsa.AppTestBase;
import com.torvatia.liveinapi.model.Workplace;

import io.realm.Realm;

import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenActivityTest extends AppTestBase {

    @Test
    public void launcherStartFillsCachesAndOpensMainAfterThreeSeconds() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // A one-element array lets the lambda keep the intent it found, because captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        assertTrue(runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // Each server list is cached as a string set under its own key, and three workplaces are
        // expected here.
        assertEquals(3, prefs().getStringSet("com.torvatia.liveinpsa.share.data.server.worplaces", null).size());
        assertTrue(prefs().getStringSet("com.torvatia.liveinpsa.share.data.server.brands", null).contains("Citroën"));
        assertTrue(prefs().getStringSet("com.torvatia.liveinpsa.share.data.server.departments", null).contains("Achats"));
        assertTrue(prefs().getStringSet("com.torvatia.liveinpsa.share.data.server.theme", null).size() > 0);
        // Workplaces are also written to Realm, so looking up a code returns its title.
        assertEquals("Poissy", Realm.getDefaultInstance().where(Workplace.class).equalTo("code", "PSY").findFirst().getTitle());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void serverDownShowsErrorThenOpensMain() throws Exception {
        // The base URL points at a local address where the test expects the fetch to fail.
        System.setProperty("liveinapi.baseUrl", "http://127.0.0.1:9/api/v2/");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Time is advanced only after the toast appears, then five seconds of idling let the
        // delayed start of the main screen run.
        runUntil(() -> "ERROR".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backDuringSplashOpensNothing() throws Exception {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Back is pressed and the activity fully torn down before time is advanced past the delay.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // All four caches still get written, which shows the fetch carries on after back.
        assertTrue(runUntil(() -> Stream.of("worplaces", "departments", "theme", "brands")
                .allMatch(k -> prefs().contains("com.torvatia.liveinpsa.share.data.server." + k))));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // Even after five more seconds of idling, no activity has been started.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
