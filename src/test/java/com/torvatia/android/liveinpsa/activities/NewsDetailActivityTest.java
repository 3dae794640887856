/*
 * Drives the news detail screen under Robolectric against the sample-data server. openMain goes
 * through the splash screen into MainActivity and waits for the actu list. click taps a row and
 * returns the intent it started. open sends that intent through a Parcel before starting
 * NewsDetailActivity. detail packs a News as the list's click handler does. The tests cover the
 * shown content, the media fragment chosen per type, alerts marked read, the image cache, the
 * share relaunch, the push dialog and the ranking of suggestions. ShadowUpActivity makes up
 * navigation visible in the test.
 */
package com.torvatia.android.liveinpsa.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import apistub.ApiStubServer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.messaging.RemoteMessage;
import com.torvatia.android.liveinpsa.AppTestBase;
import com.torvatia.android.liveinpsa.R;
import com.torvatia.android.liveinpsa.fragments.FragmentFactory;
import com.torvatia.android.liveinpsa.fragments.ImageFragment;
import com.torvatia.android.liveinpsa.services.LiveInMessagingService;
import com.torvatia.android.liveinpsa.utils.Constants;
import com.torvatia.liveinapi.model.Alert;
import com.torvatia.liveinapi.model.News;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static com.torvatia.android.liveinpsa.fragments.FragmentFactoryTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Applies to every test in the class, so navigateUpTo in the push test starts MainActivity and
 * finishes the detail screen.
 */
@Config(shadows = NewsDetailActivityTest.ShadowUpActivity.class)
public class NewsDetailActivityTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * openMain sets main and list. Tests that skip openMain leave them null and must not call
     * click.
     */
    private ActivityController<MainActivity> main;
    private RecyclerView list;

    /** Splash screen, then the main screen's actu tab for PSY and SOC once its fetches are done. */
    private void openMain() throws Exception {
        // commit writes synchronously, so the splash screen reads these values when it starts.
        prefs().edit().putStringSet(Constants.KEY_LIST_WORKPLACE_CODE, new HashSet<>(Arrays.asList("PSY", "SOC")))
                .putBoolean(Constants.KEY_ACTU_PARAMS_OPENED, true).commit();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The splash screen starts the next screen only after its own work, so this polls for it;
        // the one-element array carries the intent out of the lambda.
        assertTrue(runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            // Finds the actu tab by its title, since the manager's fragment list is not indexed by
            // tab position.
            if (app.getString(R.string.tab_actu).equals(((FragmentFactory) f).getMtabTitle())) {
                list = f.getView().findViewById(R.id.news_recycler_view);
            }
        }
        // rows: alerts a1, a2, settings, news n01 n03 n05 n07 n08; then a few more rounds for the second fetch
        int[] k = {0};
        // Because of short-circuiting, k only rises on checks where the count is already 8, so
        // eleven such checks must pass before this returns.
        assertTrue(runUntil(() -> list.getAdapter().getItemCount() == 8 && ++k[0] > 10));
    }

    /** Taps a row of the actu list; gives the intent it starts. */
    private Intent click(int row) {
        list.scrollToPosition(row);
        // Running the looper lets the scroll lay out the row; otherwise
        // findViewHolderForAdapterPosition could return null.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Null when the tap started nothing.
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /** Starts the detail screen with the intent as it arrives through a parcel. */
    private static NewsDetailActivity open(Intent intent) {
        Parcel p = Parcel.obtain();
        // A write and read through a Parcel marshals the extras, as delivery from another process
        // would, so the Parceler-wrapped News must survive it.
        intent.writeToParcel(p, 0);
        // Rewinds the parcel so reading starts at the data just written.
        p.setDataPosition(0);
        return Robolectric.buildActivity(NewsDetailActivity.class, Intent.CREATOR.createFromParcel(p)).setup().get();
    }

    /** Opens a news as NewsAdapter's click handler packs it. */
    private NewsDetailActivity detail(News n) {
        Bundle b = new Bundle();
        b.putParcelable(Constants.KEY_NEWS_DETAIL, Parcels.wrap(n));
        return open(new Intent(app, NewsDetailActivity.class).putExtra("bundle", b));
    }

    /**
     * For example, daysAgo 3 dates the news 3 × 86400000 ms before now. With no themes given, the
     * theme list is left unset.
     */
    private static News news(String guid, String workplace, int daysAgo, String... themes) {
        News n = new News();
        n.setGuid(guid);
        n.setTitle(guid);
        n.setTagline("about " + guid);
        n.setSource("Poissy");
        n.setType("video");
        n.setWorkplace(workplace);
        // The long literal keeps the product from overflowing int for large day counts.
        n.setPublishedDate(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        if (themes.length > 0) {
            n.setTheme(new RealmList<String>());
            n.getTheme().addAll(Arrays.asList(themes));
        }
        return n;
    }

    private static News stored(String guid) {
        return Realm.getDefaultInstance().where(News.class).equalTo("guid", guid).findFirst();
    }

    private static boolean read(String guid) {
        // findFirst returns null for an unknown guid, so only guids that are stored can be passed
        // here.
        return Realm.getDefaultInstance().where(Alert.class).equalTo("guid", guid).findFirst().isRead();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static Fragment media(NewsDetailActivity d) {
        return d.getSupportFragmentManager().findFragmentById(R.id.news_detail_fragment_container);
    }

    private static int imageWidth(NewsDetailActivity d) {
        // Assumes the media fragment is an ImageFragment showing a bitmap.
        return ((BitmapDrawable) ((ImageView) media(d).getView()).getDrawable()).getBitmap().getWidth();
    }

    private static List<String> suggested(NewsDetailActivity d) {
        RecyclerView rv = d.findViewById(R.id.news_suggested_recycler_view);
        RecyclerView.Adapter a = rv.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Each item is created and bound by hand, so items that are off screen are read too.
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            titles.add(text(h.itemView.findViewById(R.id.text_news_title)));
        }
        return titles;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown yet.
        return dialog == null ? null : text(dialog.findViewById(android.R.id.message));
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work the click posted before the next assertion looks at the state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedNewsShowsItsContentImageAndThreeSuggestions() throws Exception {
        openMain();
        // Row 3 is news n01, after the alert rows a1 and a2 and the settings row.
        NewsDetailActivity d = open(click(3));
        assertEquals("Nouvelle ligne à Poissy", text(d.findViewById(R.id.news_detail_title)));
        assertEquals("Poissy", text(d.findViewById(R.id.news_detail_source)));
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(stored("n01").getPublishedDate()),
                text(d.findViewById(R.id.news_detail_date)));
        assertEquals("• Ligne 2", text(d.findViewById(R.id.bullet_point_1)));
        // This news has no tagline text, so the tagline view is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.news_detail_tagline).getVisibility());
        assertEquals("La ligne 2 démarre lundi.", text(d.findViewById(R.id.news_detail_text)).trim());
        assertEquals(" Plants", text(d.findViewById(R.id.news_detail_tag)));
        assertTrue(media(d) instanceof ImageFragment);
        // n06 shares the theme and workplace; n05, n08 the workplace, newest first
        assertEquals(Arrays.asList("Vidéo de l'atelier", "Entretien avec la directrice", "Le salon en photos"), suggested(d));
    }

    @Test
    public void embeddedVideoLoadsItsUrlAndDiaporamaPagesSlidesInOrder() throws Exception {
        openMain();
        NewsDetailActivity d = detail(stored("n07"));
        assertEquals("Le film du mois.", text(d.findViewById(R.id.news_detail_tagline)));
        // The video URL is the server's base URL with "api/v2/" swapped for "videos/n07".
        assertEquals(server.baseUrl().replace("api/v2/", "videos/n07"), shadowOf((WebView) media(d).getView()).getLastLoadedUrl());
        Fragment slides = media(detail(stored("n08")));
        ViewPager pager = slides.getView().findViewById(R.id.diaporama_pager);
        assertEquals("Photo 1", text(slides.getView().findViewById(R.id.diaporama_title)));
        pager.setCurrentItem(1);
        // Runs the page change so the listener has set the second slide's description.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Le stand", text(slides.getView().findViewById(R.id.diaporama_description)));
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
        // position 1 is the second slide in getOrder order.
        Fragment page = slides.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":1");
        assertTrue(page.getArguments().getString("imageUrl").endsWith("/images/n08-2.png"));
    }

    @Test
    public void tappedAlertIsMarkedReadWithItsWorkplaceOrCorporateSource() throws Exception {
        openMain();
        // Row 1 is alert a2. Only the tapped alert is marked read, and a1 stays unread until row 0
        // is tapped.
        NewsDetailActivity d = open(click(1));
        assertEquals("Parking fermé", text(d.findViewById(R.id.news_detail_title)));
        assertEquals("POISSY", text(d.findViewById(R.id.news_detail_source)));
        assertEquals("Utilisez le parking C.", text(d.findViewById(R.id.news_detail_text)).trim());
        assertTrue(read("a2"));
        assertFalse(read("a1"));
        d = open(click(0));
        // Alert a1's source shows the corporate string instead of a workplace name.
        assertEquals(app.getString(R.string.alert_detail_corporate), text(d.findViewById(R.id.news_detail_source)));
        assertTrue(read("a1"));
    }

    @Test
    public void detailImageIsDownloadedOnceThenShownFromTheCache() throws Exception {
        News n = news("i1", "PSY", 1);
        n.setType("simple");
        n.setTaglineImage(server.baseUrl().replace("api/v2/", "images/i1.png"));
        // Follows the cache layout image/<guid>/<type>/image.png, here with type taglineImage.
        File cached = new File(app.getFilesDir(), "image/i1/taglineImage/image.png");
        assertFalse(cached.exists());
        NewsDetailActivity d = detail(n);
        // Polls until the download is saved and the shown bitmap is the 48-pixel-wide image.
        assertTrue(runUntil(() -> cached.exists() && imageWidth(d) == 48));
        server.stop(); // the image URL is dead from now on
        // A new server keeps the class's stop call and later tests working. The next detail must
        // show the image from the cached file alone.
        server = ApiStubServer.start(Paths.get("stubs/sample-data.json"));
        assertEquals(48, imageWidth(detail(n)));
    }

    @Test
    public void shareRelaunchSendsSavedNewsToChosenApp() throws Exception {
        News n = news("s1", "PSY", 1);
        n.setSimplenewsImage("http://img.example/s1.png");
        store(n);
        // Sets up the state saved before a share: type "News" and guid s1. The permission key set
        // to false means shouldWeAsk reports it as already asked.
        prefs().edit().putString(Constants.KEY_SHARE_DATA_TYPE, "News").putString(Constants.KEY_SHARE_DATA_GUID, "s1")
                .putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a device keeps the public Pictures folder under the storage root; the host keeps them apart
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().createIfNotExists("external-files"));
        File cached = new File(app.getFilesDir(), "image/s1/taglineImage/image.png");
        cached.getParentFile().mkdirs();
        // Three plain bytes stand in the cache file so the shared stream can be compared byte for
        // byte.
        Files.write(cached.toPath(), new byte[] {1, 2, 3});
        // Registers text/plain send targets: two activities in one mail package and one in
        // com.facebook.katana.
        for (String name : new String[] {"com.example.mail/.Send", "com.example.mail/.SendAll", "com.facebook.katana/.Send"}) {
            ComponentName c = ComponentName.unflattenFromString(name);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        }
        // Relaunches as the chooser does, with the picked component and no bundle, so the item
        // comes from the saved share preferences.
        NewsDetailActivity d = open(new Intent(app, NewsDetailActivity.class)
                .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.example.mail", "com.example.mail.Send")));
        assertTrue(d.isFinishing());
        Intent sent = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.mail.Send", sent.getComponent().getClassName());
        assertEquals("s1", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("about s1", sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared through the app's content provider and read back with the content
        // resolver.
        assertEquals("com.torvatia.android.liveinpsa.provider", image.getAuthority());
        byte[] shared = new byte[3];
        app.getContentResolver().openInputStream(image).read(shared);
        assertArrayEquals(new byte[] {1, 2, 3}, shared);
        // one share, even though the chosen app has a second activity for it
        assertNull(shadowOf(d).getNextStartedActivity());

        // Picking the com.facebook.katana component goes through ShareDialog, with title, tagline
        // and the simplenews image URL instead of a send intent.
        open(new Intent(app, NewsDetailActivity.class)
                .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.facebook.katana", "x")));
        ShareLinkContent content = ShareDialog.getLastShown();
        assertEquals("s1", content.getContentTitle());
        assertEquals("about s1", content.getContentDescription());
        assertEquals("http://img.example/s1.png", content.getContentUrl().toString());

        // an item that is no longer stored is not shared
        prefs().edit().putString(Constants.KEY_SHARE_DATA_GUID, "gone").commit();
        d = open(new Intent(app, NewsDetailActivity.class)
                .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.example.mail", "com.example.mail.Send")));
        assertTrue(d.isFinishing());
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    /** Does what the system does for an up navigation in the task: starts the parent, closes this screen. */
    @Implements(Activity.class)
    public static class ShadowUpActivity extends ShadowActivity {
        @RealObject
        private Activity self;

        @Implementation
        protected boolean navigateUpTo(Intent up) {
            self.startActivity(up);
            // Starting first and then finishing lets the test check both isFinishing and the next
            // started activity.
            self.finish();
            return true;
        }
    }

    @Test
    public void pushOnDetailAsksToStayOrGoBackToRefreshedMainWithNotFoundPopup() throws Exception {
        openMain();
        // The main screen is paused and stopped as if covered by the detail screen, so resuming it
        // later runs the refresh in onResume.
        main.pause().stop();
        NewsDetailActivity d = open(click(3));
        LiveInMessagingService push = Robolectric.setupService(LiveInMessagingService.class);
        push.onMessageReceived(new RemoteMessage("Alerte inconnue", "Nouvelle alerte"));
        assertEquals("Nouvelle alerte", dialogMessage());
        // The negative button keeps the detail open, yet KEY_UPDATE_NEWS_LIST is already set, as
        // the next check shows.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(d.isFinishing());
        assertTrue(prefs().getBoolean(Constants.KEY_UPDATE_NEWS_LIST, false));
        push.onMessageReceived(new RemoteMessage("Alerte inconnue", "Nouvelle alerte"));
        // The positive button goes up to MainActivity through the shadow's navigateUpTo.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        main.restart().resume();
        // On resume, MainActivity clears the flag and reloads its tabs; this polls until the
        // not-found dialog appears.
        assertTrue(runUntil(() -> app.getString(R.string.alert_not_found).equals(dialogMessage())));
        assertFalse(prefs().getBoolean(Constants.KEY_UPDATE_NEWS_LIST, true));
    }

    @Test
    public void suggestionsRankBySharedThemesThenWorkplaceThenDateAndKeepThree() throws Exception {
        News current = news("C", "W", 0, "A", "B", "C", "D");
        // Against C (themes A, B, C, D in W): x3 shares three themes and scores 7; x2same shares
        // two in W and scores 6; x2new and x2old score 5, and the newer x2new wins; x0 scores 2
        // and x4 scores 0. That leaves x3, x2same, x2new. For D, which has no themes and is in W,
        // the W items C, x0 and x2same are ordered 0, 4 and 9 days old.
        store(current, news("x4", "X", 1, "A", "B", "C", "D"), news("x3", "X", 5, "A", "B", "C"),
                news("x2same", "W", 9, "A", "B"), news("x2new", "X", 2, "B", "A"), news("x2old", "X", 3, "A", "B"),
                news("x0", "W", 4));
        // weights: 3 themes 7, 2 themes 6 in the same workplace or 5, none 2; 4 themes 0; own title left out
        assertEquals(Arrays.asList("x3", "x2same", "x2new"), suggested(detail(current)));
        // without themes only the workplace counts
        assertEquals(Arrays.asList("C", "x0", "x2same"), suggested(detail(news("D", "W", 0))));
    }
}
