/*
 * Tests the three main-screen tabs built by FragmentFactory against the stub API or a seeded Realm
 * store, and provides static helpers that other test classes import. The usual path is launch() to
 * run the splash screen and capture its intent, optional preference writes, then open() to build
 * MainActivity on a tab. settled() waits until that tab stops refreshing and no realm-async thread
 * is left, and rows() or filldataNewsList() reads the result. The controller lives in the static
 * main field, which open() overwrites and settled() and the tests read, so open() must come first
 * within a test. offline(), news() and store() let a test cut the network and seed its own News
 * rows.
 */
package com.torvatia.android.liveinpsa.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torvatia.android.liveinpsa.AppTestBase;
import com.torvatia.android.liveinpsa.R;
import com.torvatia.android.liveinpsa.activities.MainActivity;
import com.torvatia.android.liveinpsa.activities.SplashScreenActivity;
import com.torvatia.liveinapi.model.News;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import apistub.ApiStubServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.torvatia.android.liveinpsa.utils.Constants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three tabs on the sample and the news filters; helpers shared by the main-screen tests. */
public class FragmentFactoryTest extends AppTestBase {
    /**
     * Set only by open(), and read by settled(), by these tests and by other test classes.
     */
    public static ActivityController<MainActivity> main;

    /** The intent with which the launcher start (splash screen) opens the main screen. */
    public static Intent launch() throws InterruptedException {
        // The returned intent has not been delivered yet, so callers can still change preferences
        // before the main screen is built from it.
        SplashScreenActivity s = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent[] next = new Intent[1];
        assertTrue(runUntil(() -> (next[0] = shadowOf(s).getNextStartedActivity()) != null));
        return next[0];
    }

    /** No network, locale saved and the settings screen seen: the main screen reads the store only. */
    public static Intent offline() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // commit() writes synchronously, so the activity built next reads these values.
        prefs().edit().putString(KEY_LOCALE_APP, "FR_FR").putBoolean(KEY_ACTU_PARAMS_OPENED, true).commit();
        return new Intent(app, MainActivity.class);
    }

    public static FragmentFactory open(Intent intent, int pos) throws InterruptedException {
        // putExtra changes the passed intent itself, so an intent that is reused keeps the last
        // position put into it.
        main = Robolectric.buildActivity(MainActivity.class, intent.putExtra("fragment_position", pos)).setup();
        return settled(pos);
    }

    /** The tab at pos once its spinner is off and no store transaction runs. */
    public static FragmentFactory settled(int pos) throws InterruptedException {
        // Positions 0, 1 and 2 map to the actu, groupe and marques titles, and any other value
        // throws. The tab is found by title with the last match winning; if none matches, tab
        // stays null and the next line throws.
        String title = main.get().getString(new int[]{R.string.tab_actu, R.string.tab_groupe, R.string.tab_marques}[pos]);
        FragmentFactory tab = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentFactory && title.equals(((FragmentFactory) f).getMtabTitle())) {
                tab = (FragmentFactory) f;
            }
        }
        SwipeRefreshLayout s = tab.getView().findViewById(R.id.swipeRefreshLayout);
        // Both conditions must hold in the same poll: the spinner is off and no thread named
        // "realm-async" is alive.
        assertTrue(runUntil(() -> !s.isRefreshing() && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("realm-async"))));
        // Idling runs the callbacks the finished work posted, so the list shows its result.
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    /** The list laid out in full: each row's title, "!" before alerts, "*" for the settings card. */
    public static List<String> rows(FragmentFactory tab) {
        RecyclerView list = list(tab);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // This relies on list() having laid out every row; a row without a view holder would
            // make this throw.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView news = row.findViewById(R.id.text_news_title), alert = row.findViewById(R.id.text_alert_workplace_title);
            // An alert row is "!" plus its title, a news row is its title, and a row with neither
            // view is "*".
            out.add(alert != null ? "!" + alert.getText() : news != null ? news.getText().toString() : "*");
        }
        return out;
    }

    public static RecyclerView list(FragmentFactory tab) {
        RecyclerView list = tab.getView().findViewById(R.id.news_recycler_view);
        // Exact specs of 1000 by 50000 pixels make the list tall enough for each row of these
        // samples to get a view holder.
        int w = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), h = View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY);
        list.measure(w, h);
        list.layout(0, 0, 1000, 50000);
        return list;
    }

    /**
     * The title equals the guid, so tests can compare titles with ids. The date counts whole days
     * back from now: daysAgo 2 gives now minus 172800000 ms.
     */
    public static News news(String guid, String workplace, String source, int daysAgo, String... themes) {
        News n = new News();
        n.setGuid(guid);
        n.setTitle(guid);
        n.setType("simple");
        n.setWorkplace(workplace);
        n.setSource(source);
        n.setPublishedDate(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        RealmList<String> t = new RealmList<>();
        t.addAll(List.of(themes));
        n.setTheme(t);
        return n;
    }

    public static void store(RealmObject... objects) {
        // Everything is written in one transaction, and copyToRealmOrUpdate replaces rows that
        // share a primary key.
        Realm r = Realm.getDefaultInstance();
        r.beginTransaction();
        r.copyToRealmOrUpdate(List.of(objects));
        r.commitTransaction();
    }

    /** Taps the box with this text in the grid. */
    public static void tap(Activity a, int grid, String text) {
        ViewGroup g = a.findViewById(grid);
        for (int i = 0; i < g.getChildCount(); i++) {
            // Each child is cast to CheckBox, and every box whose text matches is clicked, not
            // just the first one.
            if (text.contentEquals(((CheckBox) g.getChildAt(i)).getText())) {
                g.getChildAt(i).performClick();
            }
        }
    }

    private static List<String> guids(List<News> news) {
        return news.stream().map(News::getGuid).collect(Collectors.toList());
    }

    @Test
    public void actuTabListsSavedWorkplacesAndDepartmentsNewsAndAlerts() throws Exception {
        Intent start = launch();
        // The actu filter reads the code sets, so no titles are saved here.
        prefs().edit().putStringSet(KEY_LIST_WORKPLACE_CODE, Set.of("PSY")).putStringSet(KEY_LIST_DEPARTMENT_CODE, Set.of("DRH")).commit();
        FragmentFactory tab = open(start, 0);
        List<String> shown = List.of("!Alerte météo", "!Parking fermé", "*", "Nouvelle ligne à Poissy", "Entretien avec la directrice",
                "Le salon en photos", "Campagne de mobilité");
        assertEquals(shown, rows(tab));
        // Offline, a refresh only tells so and the cached list stays.
        offline();
        // Once offline, the reload only shows the snackbar and the list stays as it was.
        tab.reloadAsyncIfActive();
        shadowOf(Looper.getMainLooper()).idle();
        TextView bar = main.get().findViewById(R.id.snackbar_text);
        assertEquals(main.get().getString(R.string.no_internet_connection), bar.getText().toString());
        assertEquals(shown, rows(tab));
    }

    @Test
    public void fetchThatFailsShowsTheErrorNotTheUpdate() throws Exception {
        // The publishedDate value is not a date, so handling this response fails.
        Path data = Files.createTempFile("bad-date", ".json");
        Files.writeString(data, "{\"news\": [{\"guid\": \"x\", \"language\": \"fr-FR\", \"workplace\": \"All\","
                + " \"publishedDate\": \"no date\"}], \"alerts\": []}");
        ApiStubServer bad = ApiStubServer.start(data);
        System.setProperty("liveinapi.baseUrl", bad.baseUrl());
        Context app = RuntimeEnvironment.getApplication();
        // No splash run here; only the locale and the seen flag are set before the main screen
        // fetches from this stub.
        prefs().edit().putString(KEY_LOCALE_APP, "FR_FR").putBoolean(KEY_ACTU_PARAMS_OPENED, true).commit();
        open(new Intent(app, MainActivity.class), 0);
        // The stub is stopped only after open() has settled, so the fetch reached it.
        bad.stop();
        TextView bar = main.get().findViewById(R.id.snackbar_text);
        assertEquals(app.getString(R.string.news_error), bar.getText().toString());
    }

    @Test
    public void groupeTabListsCorporateAndFlaggedSliderNews() throws Exception {
        FragmentFactory tab = open(launch(), 1);
        // Unlike the other two tabs, this one shows no "*" settings card.
        assertEquals(List.of("!Alerte météo", "Résultats du semestre", "Nouveau modèle Peugeot", "Message du président"), rows(tab));
    }

    @Test
    public void marquesTabListsChosenOrAllBrandsWithBrandThemes() throws Exception {
        Intent start = launch();
        // With brand themes saved and no brand list, the tab lists brand news in those themes.
        prefs().edit().putStringSet(KEY_LIST_THEME_BRANDS, Set.of("Products", "Auto sport")).commit();
        FragmentFactory tab = open(start, 2);
        assertEquals(List.of("!Alerte météo", "*", "Nouveau modèle Peugeot", "DS au rallye"), rows(tab));
        // filldataNewsList is called directly, so the new preferences apply without a reload.
        prefs().edit().putStringSet(KEY_LIST_BRANDS, Set.of("Citroën")).remove(KEY_LIST_THEME_BRANDS).commit();
        assertEquals(List.of("n09"), guids(tab.filldataNewsList()));
    }

    @Test
    public void actuFiltersDatesVideosCorporateDepartmentSourcesAndThemes() throws Exception {
        // Midnight thirty days back is the cutoff: edge sits exactly on it and stays, while old is
        // one second earlier and is dropped.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -30);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        News edge = news("edge", "PSY", "Poissy", 0), old = news("old", "PSY", "Poissy", 0), vid = news("vid", "PSY", "Poissy", 1),
                corp = news("corp", "PSY", "Corporate", 1), unpub = news("unpub", "PSY", "Poissy", 1),
                dep = news("dep", "VEL", "RH", 2), dup = news("dup", "PSY", "RH", 4, "PLANTS");
        edge.setPublishedDate(c.getTime());
        old.setPublishedDate(new Date(c.getTimeInMillis() - 1000));
        vid.setType("Video");
        corp.setDepartment("DRH");
        unpub.setStatus("unpublished");
        dep.setDepartment("DRH");
        dup.setDepartment("DRH");
        // Besides old, vid (type Video), corp (source Corporate), unpub (unpublished) and cit are
        // dropped. dep stays through its DRH department even though its workplace is VEL.
        store(news("keep", "PSY", "Poissy", 0, "Plants"), edge, old, vid, corp, unpub, dep, dup,
                news("pg", "All", "Peugeot", 3, "Products"), news("cit", "All", "Citroën", 1, "Products"));
        prefs().edit().putStringSet(KEY_LIST_WORKPLACE_CODE, Set.of("PSY")).putStringSet(KEY_LIST_DEPARTMENT_CODE, Set.of("DRH", "AP")).commit();
        FragmentFactory tab = open(offline(), 0);
        // Newest first: keep (0 days), dep (2), pg (3), dup (4), edge (30).
        assertEquals(List.of("keep", "dep", "pg", "dup", "edge"), guids(tab.filldataNewsList()));
        // The saved themes are lower case while the rows hold "Plants", "Products" and "PLANTS",
        // so the match ignores case, and rows without a theme drop out.
        prefs().edit().putStringSet(KEY_LIST_THEME_NEWS, Set.of("plants", "products")).commit();
        assertEquals(List.of("keep", "pg", "dup"), guids(tab.filldataNewsList()));
    }
}
