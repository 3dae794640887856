/*
 * Saves EN_EN as the last locale with workplace PSY, puts the English topics and one unrelated
 * topic in the subscribed set, and stores one old news item. Opening the main screen must then
 * switch the PSY and ALL topics to FR_FR, save FR_FR, and list freshly fetched rows without the
 * old item. It then opens a detail screen, which stays open in French and finishes once it is
 * recreated under English.
 */
package com.torvatia.android.liveinpsa.activities;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.torvatia.android.liveinpsa.AppTestBase;
import com.torvatia.liveinapi.model.News;

import io.realm.Realm;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.torvatia.android.liveinpsa.fragments.FragmentFactoryTest.*;
import static com.torvatia.android.liveinpsa.utils.Constants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Locale change: the app last ran in English, the device is now French. */
public class LocaleChangeTest extends AppTestBase {

    @Test
    public void mainScreenResubscribesAndRefetchesAndOpenDetailCloses() throws Exception {
        Intent start = launch();
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        topics.clear();
        // "other" is not built from a saved code, so it must survive the unsubscribe.
        topics.addAll(Set.of("PSY-EN_EN", "ALL-EN_EN", "other"));
        prefs().edit().putString(KEY_LOCALE_APP, "EN_EN").putStringSet(KEY_LIST_WORKPLACE_CODE, Set.of("PSY")).commit();
        // "stale" does not appear in the expected rows, which shows the stored news was replaced
        // after the locale change.
        store(news("stale", "PSY", "Poissy", 0));
        List<String> rows = rows(open(start, 0));
        assertEquals(Set.of("other", "PSY-FR_FR", "ALL-FR_FR"), topics);
        assertEquals("FR_FR", prefs().getString(KEY_LOCALE_APP, null));
        assertEquals(List.of("!Alerte météo", "!Parking fermé", "*", "Nouvelle ligne à Poissy", "Entretien avec la directrice",
                "Le salon en photos"), rows);

        Bundle b = new Bundle();
        b.putParcelable(KEY_NEWS_DETAIL, Parcels.wrap(Realm.getDefaultInstance().where(News.class).equalTo("guid", "n01").findFirst()));
        ActivityController<NewsDetailActivity> detail = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent().putExtra("bundle", b)).setup();
        assertFalse(detail.get().isFinishing());
        Locale.setDefault(Locale.ENGLISH);
        try {
            detail.recreate();
            assertTrue(detail.get().isFinishing());
        } finally {
            Locale.setDefault(Locale.FRANCE);
        }
    }
}
