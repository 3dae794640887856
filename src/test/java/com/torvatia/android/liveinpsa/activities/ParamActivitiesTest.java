/*
 * Drives the two settings screens under Robolectric and checks what they save and how the main
 * screen reacts afterwards. The news test clears Firebase's subscribed-topic set and opens the
 * news tab. It then builds the news settings activity from the intent the main screen started,
 * ticks a workplace and a direction, validates, and hands RESULT_OK back to the main activity so
 * the tab reloads with a wider list. The brand test marks the news settings as already opened,
 * ticks a brand and a theme, presses Up and replays the resulting intent into the main activity.
 * Both use the shared main controller and the helpers imported from FragmentFactoryTest.
 */
package com.torvatia.android.liveinpsa.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.torvatia.android.liveinpsa.AppTestBase;
import com.torvatia.android.liveinpsa.R;
import com.torvatia.android.liveinpsa.fragments.FragmentFactory;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.torvatia.android.liveinpsa.fragments.FragmentFactoryTest.*;
import static com.torvatia.android.liveinpsa.utils.Constants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news and brand settings screens. */
public class ParamActivitiesTest extends AppTestBase {

    @Test
    public void newsSettingsSaveTitlesCodesAndTopicsThenListReloads() throws Exception {
        // The final topic assertion reads this same reference, so clearing it first leaves only
        // the subscriptions made during this test.
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        topics.clear();
        FragmentFactory tab = open(launch(), 0);
        // With nothing saved yet, the tab holds only the alert row and the "*" settings card.
        assertEquals(List.of("!Alerte météo", "*"), rows(tab));
        // The intent the main screen started when the tab opened builds the settings activity, and
        // later serves as the request whose result is delivered back.
        Intent request = shadowOf(main.get()).getNextStartedActivity();
        ActusParamActivity p = Robolectric.buildActivity(ActusParamActivity.class, request).setup().get();
        tap(p, R.id.gridWorkplaceList, "Poissy");
        tap(p, R.id.gridDirectionList, "Marque Peugeot");
        p.findViewById(R.id.validParam).performClick();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // Each grid choice is saved twice, once as its label and once as its short code, under
        // separate keys.
        assertEquals(Set.of("Poissy"), prefs().getStringSet(KEY_LIST_WORKPLACE, null));
        assertEquals(Set.of("Marque Peugeot"), prefs().getStringSet(KEY_LIST_DEPARTMENT, null));
        assertEquals(Set.of("PSY"), prefs().getStringSet(KEY_LIST_WORKPLACE_CODE, null));
        assertEquals(Set.of("AP"), prefs().getStringSet(KEY_LIST_DEPARTMENT_CODE, null));
        // Each topic is a code joined to the locale suffix: the workplace code PSY gives
        // "PSY-FR_FR", alongside the "ALL-FR_FR" topic.
        assertEquals(Set.of("ALL-FR_FR", "PSY-FR_FR"), topics);
        // Delivering RESULT_OK for the original request makes the main screen reload, and
        // settled(0) waits for that reload before the rows are read.
        shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(List.of("!Alerte météo", "!Parking fermé", "*", "Nouvelle ligne à Poissy", "Nouveau modèle Peugeot",
                "Entretien avec la directrice", "Le salon en photos"), rows(settled(0)));
    }

    @Test
    public void brandSettingsSaveAndUpReturnsToBrandsTab() throws Exception {
        Intent start = launch();
        // The flag is committed after the splash run and before the main screen is built, so that
        // screen already sees the news settings as opened.
        prefs().edit().putBoolean(KEY_ACTU_PARAMS_OPENED, true).commit();
        open(start, 0);
        BrandsParamActivity b = Robolectric.buildActivity(BrandsParamActivity.class).setup().get();
        tap(b, R.id.gridBrandList, "DS");
        tap(b, R.id.gridThemeList, "Auto sport");
        // Up is simulated through the home menu item, and the ticked choices are already stored by
        // the time it is pressed.
        shadowOf(b).clickMenuItem(android.R.id.home);
        assertEquals(Set.of("DS"), prefs().getStringSet(KEY_LIST_BRANDS, null));
        assertEquals(Set.of("Auto sport"), prefs().getStringSet(KEY_LIST_THEME_BRANDS, null));
        Intent up = shadowOf(b).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // The Up intent is replayed into the same main controller, which must switch the pager to
        // the brands tab at index 2.
        main.newIntent(up);
        assertEquals(2, ((ViewPager) main.get().findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(List.of("!Alerte météo", "*", "DS au rallye"), rows(settled(2)));
    }
}
