/*
 * Shows the full detail of one News item or one Alert, and also serves as the return point of the
 * share chooser. In onCreate, an Intent carrying EXTRA_CHOSEN_COMPONENT means the user just picked
 * a share app, so the activity passes control to ShareHelper and finishes. Otherwise it unwraps
 * News and Alert from the "bundle" extra and fills the views through displayNews or displayAlert.
 * For news, it also ranks every stored News by shared themes and workplace to feed a suggestions
 * list. enhancedSharing saves the item's type and guid through ShareHelper, then opens a chooser
 * whose callback starts this activity again to complete the share. The Realm opened in onCreate
 * and the ShareHelper are both released in onDestroy.
 */
package com.torvatia.android.liveinpsa.activities;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.torvatia.android.liveinpsa.R;
import com.torvatia.android.liveinpsa.events.NotificationEvent;
import com.torvatia.android.liveinpsa.fragments.DiaporamaFragment;
import com.torvatia.android.liveinpsa.fragments.ImageFragment;
import com.torvatia.android.liveinpsa.fragments.YoutubeFragment;
import com.torvatia.android.liveinpsa.recycler.NewsAdapter;
import com.torvatia.android.liveinpsa.utils.Constants;
import com.torvatia.android.liveinpsa.utils.ShareHelper;
import com.torvatia.android.liveinpsa.utils.SuggestedNews;
import com.torvatia.android.liveinpsa.utils.URLImageParser;
import com.torvatia.liveinapi.model.Alert;
import com.torvatia.liveinapi.model.News;
import com.torvatia.liveinapi.model.Workplace;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

/**
 * Acts as NewsAdapter's host through NewsAdapterFragmentInterface, supplying a context, a Realm
 * and the suggested news list; the alert list it supplies is always empty.
 */
public class NewsDetailActivity extends ParentActivity implements NewsAdapter.NewsAdapterFragmentInterface {

    private static final String TAG = "NewsDetailActivity";

    private TextView mTitle;
    private TextView mTagline;
    private TextView mText;
    private TextView mThemes;
    private RelativeLayout flashinfobande;
    private RelativeLayout flashinfobulb;
    private ImageView bookmarkimage;
    private LinearLayout bulletPoints = null;
    private TextView bulletPoint1 = null;
    private TextView bulletPoint2 = null;
    private TextView bulletPoint3 = null;
    /**
     * The item being shown, unwrapped from the launching bundle; when non-null it takes precedence
     * over alert, and the suggestions are computed for it.
     */
    private News news;
    /**
     * Displayed only when news is null; in enhancedSharing it also decides whether the shared
     * entry is saved as "Alert" or "News" and whose guid is used.
     */
    private Alert alert;
    /**
     * Every News in the default Realm at creation time; getSuggestedNews scores each entry against
     * news.
     */
    private List<News> newsList;
    private List<News> mAlertsResult;
    /**
     * Parsed HTML body from displayNews; spanned holds the same object before the cast.
     */
    private SpannableStringBuilder htmlSpannable;
    private Spanned spanned;
    /**
     * Read by onCreateOptionsMenu; both display paths set it to false before the menu is built.
     */
    private boolean showMenu;
    private Realm mRealm;
    /**
     * Output of getSuggestedNews, handed out through filldataNewsList; stays null when an alert is
     * displayed.
     */
    private List<News> suggestedNews;
    private Context mcontext;
    /**
     * Created on every onCreate by isSharingContent and closed in onDestroy.
     */
    ShareHelper helper;
    ShareDialog shareDialog;
    /**
     * Created fresh on each enhancedSharing call; onActivityResult forwards results to it.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        flashinfobande = findViewById(R.id.bandeFlashInfo);
        flashinfobulb = findViewById(R.id.flashInfo);
        bookmarkimage = findViewById(R.id.bookmark);
        mcontext = this;

        // finish() only schedules teardown, so the rest of onCreate still runs, and what it opens
        // is released in onDestroy.
        if (hasLocaleChanged()){
            finish();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button_white_arrow);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        }

        // The check avoids registering the same subscriber twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Opened before either branch: displayAlert writes through it, the suggestions query reads
        // from it, and onDestroy closes it unconditionally.
        mRealm = Realm.getDefaultInstance();

        // True when this activity was started by the chooser callback set up in enhancedSharing;
        // the share is then completed and the activity finishes without drawing any content.
        if (isSharingContent()) {
            executeShare();
        }
        else {
            Bundle bundle = getIntent().getBundleExtra("bundle");
            newsList = mRealm.where(News.class).findAll();
            // Both keys are unwrapped; if both hold an item, the news check below takes
            // precedence.
            news = Parcels.unwrap(bundle.getParcelable(Constants.KEY_NEWS_DETAIL));
            alert = Parcels.unwrap(bundle.getParcelable(Constants.KEY_ALERT_DETAIL));
            mTitle = findViewById(R.id.news_detail_title);
            final TextView mSource = findViewById(R.id.news_detail_source);
            final TextView mDate = findViewById(R.id.news_detail_date);
            mTagline = findViewById(R.id.news_detail_tagline);
            mText = findViewById(R.id.news_detail_text);
            mThemes = findViewById(R.id.news_detail_tag);

            bulletPoints = findViewById(R.id.bullet_points);
            bulletPoint1 = findViewById(R.id.bullet_point_1);
            bulletPoint2 = findViewById(R.id.bullet_point_2);
            bulletPoint3 = findViewById(R.id.bullet_point_3);

            DateFormat mDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            FragmentManager fm = getSupportFragmentManager();

            // News layout: the suggestions header is shown, and the flash-info bulb and bookmark
            // start hidden.
            if (news != null) {
                findViewById(R.id.suggestedText).setVisibility(View.VISIBLE);
                findViewById(R.id.suggestedText).setSelected(true);
                findViewById(R.id.suggestedText).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                flashinfobulb.setVisibility(View.INVISIBLE);
                bookmarkimage.setVisibility(View.INVISIBLE);
                // Slider news shows the colored band, and also the bookmark unless the item is an
                // embedded video.
                if (news.isFlag_slider())
                {
                    if (!news.getType().equalsIgnoreCase("embeddedvideo")) {
                        bookmarkimage.setVisibility(View.VISIBLE);
                    }
                    View bandView = flashinfobande.getChildAt(0);
                    bandView.setBackgroundColor(Color.rgb(121,197,255));
                    flashinfobande.setVisibility(View.VISIBLE);
                }
                else
                {
                    flashinfobande.setVisibility(View.INVISIBLE);
                }
                displayNews(mSource, mDate, fm, mDateFormat);
                // Runs only in the news branch, so news is non-null here, which getSuggestedNews
                // relies on throughout.
                suggestedNews = getSuggestedNews();

            } else {
                // Without news the suggestions header is hidden; with neither news nor alert, the
                // views keep their layout defaults.
                findViewById(R.id.suggestedText).setVisibility(View.GONE);
                if (alert != null) {
                    displayAlert(mSource, mDate, fm, mDateFormat);
                }
            }

            RecyclerView mSuggestedRecyclerView = findViewById(R.id.news_suggested_recycler_view);

            mSuggestedRecyclerView.setHasFixedSize(true);
            // use a linear layout manager
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            mSuggestedRecyclerView.setLayoutManager(mLayoutManager);

            // The activity is passed both as context and as the interface implementation; the
            // interface methods at the end of this class supply suggestedNews and a Realm.
            NewsAdapter recyclerAdapter = new NewsAdapter(this, this);
            recyclerAdapter.setShowSettings(false);
            mSuggestedRecyclerView.setAdapter(recyclerAdapter);
        }
    }
    /**
     * Weights come from getSuggestedNewsWeight and stay between 0 and 8, so the subtraction cannot
     * overflow. A positive result places b first: for example, a=3 and b=6 give 3, so the heavier
     * b comes first.
     */
    class SortByWeight implements Comparator<SuggestedNews> {
        // Sorts by descending weight
        @Override
        public int compare(SuggestedNews a, SuggestedNews b)
        {
            return b.getWeight() - a.getWeight();
        }
    }

    /**
     * Splits a list already sorted by weight into runs of equal weight, keeping their order.
     * Example: weights 6, 6, 3, 1 give [[6, 6], [3], [1]]. An empty input returns an empty list
     * rather than one empty group. Only neighbors are compared, so the input must be sorted for
     * each weight to form a single group.
     */
    private List<List<SuggestedNews>> separateSuggestedNewsList(List<SuggestedNews> suggestedNewsList) {

        List<List<SuggestedNews>> returnList = new ArrayList<List<SuggestedNews>>();

        if (suggestedNewsList.isEmpty()) {
            return returnList;
        }

        int weight = suggestedNewsList.get(0).getWeight();
        List<SuggestedNews> finalInfo = new ArrayList<>();

        for (SuggestedNews newsItem : suggestedNewsList) {
            int nowWeight = newsItem.getWeight();
            if (weight == nowWeight) {
                finalInfo.add(newsItem);
            } else {
                // The weight changed: close the current run and start a new one with this item.
                returnList.add(finalInfo);
                weight = nowWeight;
                finalInfo = new ArrayList<>();
                finalInfo.add(newsItem);
            }
        }
        // The last run is never closed inside the loop, so it is added here.
        returnList.add(finalInfo);

        return returnList;
    }

    /**
     * Ranks every stored News against the current item and returns up to
     * Constants.SUGGESTED_NEWS_SIZE of them. Each candidate gets a weight from shared themes and
     * workplace. The list is sorted by descending weight, and ties are ordered by SuggestedNews's
     * natural order. The current item is skipped by guid and again by title.
     */
    private List<News> getSuggestedNews() {
        List<News> returnList = new ArrayList<>();
        List<SuggestedNews> scoredNews = new ArrayList<>();

        RealmList<String> currentThemes = news.getTheme();
        // When the current item has themes, candidates with a null theme list are left out
        // entirely; when it has none, every candidate is scored with zero shared themes.
        if(currentThemes != null) {
            for (News newsItem : newsList) {
                int currentweight = 0;
                if (newsItem.getTheme() != null) {
                    int equalTheme = 0;
                    // Counts how many of the candidate's themes also appear on the current item,
                    // ignoring null entries. Example: candidate [A, B, C] against current [B, C]
                    // gives 2.
                    for (String suggestItem : newsItem.getTheme()) {
                        if (suggestItem != null) {
                            if (news.getTheme().contains(suggestItem)) {
                                equalTheme++;
                            }
                        }
                    }
                    currentweight = getSuggestedNewsWeight(newsItem, equalTheme);
                    // The current item would match itself on every theme, so it is excluded by
                    // guid after scoring.
                    if (!newsItem.getGuid().equals(news.getGuid())) {
                        scoredNews.add(new SuggestedNews(newsItem, currentweight));
                    }
                }
            }
        }
        else
        {
            for (News newsItem : newsList) {
                int currentweight = getSuggestedNewsWeight(newsItem, 0);
                if (!newsItem.getGuid().equals(news.getGuid())) {
                    scoredNews.add(new SuggestedNews(newsItem, currentweight));
                }
            }
        }
        // Sorting must come before grouping, because separateSuggestedNewsList merges only
        // neighboring equal weights.
        Collections.sort(scoredNews, new SortByWeight());

        List<List<SuggestedNews>> weightGroups = separateSuggestedNewsList(scoredNews);

        List<SuggestedNews> finalList = new ArrayList<>();

        for(List<SuggestedNews> weightGroup : weightGroups) {

            // Within one weight, SuggestedNews's own natural ordering decides the order; the
            // groups themselves stay in descending weight order.
            Collections.sort(weightGroup);
            finalList.addAll(weightGroup);
        }

        // added counts only accepted items, so a candidate skipped for a matching title does not
        // use up a slot.
        for (int i = 0, added = 0; i < finalList.size() && added < Constants.SUGGESTED_NEWS_SIZE; i++) {
            // Only take the first 3 news

            if(!news.getTitle().equals(finalList.get(i).getNews().getTitle())) {
                returnList.add(finalList.get(i).getNews());
                added++;
            }
        }
        return returnList;
    }

    /**
     * Maps the shared-theme count and workplace match to a weight of 2 × equalTheme + 1, plus 1
     * when the candidate has the current item's workplace. Example: 2 shared themes at the same
     * workplace give 6, and at another workplace give 5. Counts above 3 fall to the default and
     * score 0, which ranks them below every candidate with fewer shared themes.
     */
    private int getSuggestedNewsWeight(News newsItem, int equalTheme) {
        int currentweight = 0;
        switch (equalTheme) {
            case 0:
                if (newsItem.getWorkplace().equals(news.getWorkplace())) {
                    currentweight = 2;
                } else {
                    currentweight = 1;
                }
                break;
            case 1:
                if (newsItem.getWorkplace().equals(news.getWorkplace())) {
                    currentweight = 4;
                } else {
                    currentweight = 3;
                }
                break;
            case 2:
                if (newsItem.getWorkplace().equals(news.getWorkplace())) {
                    currentweight = 6;
                } else {
                    currentweight = 5;
                }
                break;
            case 3:
                if (newsItem.getWorkplace().equals(news.getWorkplace())) {
                    currentweight = 8;
                } else {
                    currentweight = 7;
                }
                break;
            default:
                currentweight =0;
        }
        return currentweight;
    }

    /**
     * Fills the views from alert. It marks an unread alert as read and persists it, hides the
     * bullets and bookmark, and labels the source and colors the status bar by workplace. It then
     * renders the HTML body and loads the alert picture into the fragment container.
     */
    private void displayAlert(TextView mSource, TextView mDate, FragmentManager fm, DateFormat mDateFormat) {
        bulletPoints.setVisibility(View.GONE);
        bookmarkimage.setVisibility(View.INVISIBLE);
        // An already-read alert causes no Realm write; copyToRealmOrUpdate replaces the stored
        // object that has the same primary key.
        if (!alert.isRead()) {
            alert.setRead(true);
            mRealm.beginTransaction();
            mRealm.copyToRealmOrUpdate(alert);
            mRealm.commitTransaction();
        }
        showMenu = false;
        mTitle.setText(alert.getTitle());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(alert.getTitle());
        }
        // Alerts carry no themes, so any text in the theme view is cleared.
        mThemes.setText("");
        String id = alert.getWorkplace();
        // "All" marks a corporate alert. Any other code shows its stored Workplace's title, or
        // "CORPORATE" when none matches.
        if ("All".equals(id)) {
            mSource.setText(R.string.alert_detail_corporate);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAlertCorporatePrimary));
            }
        } else {
            Workplace workplace = mRealm.where(Workplace.class).equalTo("code", id).findFirst();
            String source = workplace == null || workplace.getTitle() == null ? "CORPORATE" : workplace.getTitle().toUpperCase();
            mSource.setText(source);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAlertWorkplacePrimary));
            }
        }
        mDate.setText(mDateFormat.format(alert.getPublicationDate()));
        mTagline.setText(alert.getTagline());
        // A null body leaves mText as laid out.
        if(alert.getNewsBody() != null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                //for 24 api and more
                mText.setText(Html.fromHtml(alert.getNewsBody(), Html.FROM_HTML_MODE_LEGACY));
            }else{
                //or for older api
                mText.setText(Html.fromHtml(alert.getNewsBody()));
            }
        }
        // Example: an alert guid abc gives the key image/abc/picture, passed to ImageFragment
        // along with the picture URL, guid and type.
        String imageGuid = String.format("image/%1$s/picture", alert.getGuid());
        FragmentTransaction transaction = fm.beginTransaction();
        ImageFragment pictureFragment = ImageFragment.newInstance(alert.getPicture(), imageGuid, alert.getGuid(), Constants.IMAGE_TYPE_PICTURE);
        transaction.replace(R.id.news_detail_fragment_container, pictureFragment);
        transaction.commit();
    }

    /**
     * Fills the views from news. It builds a dash-separated theme line, picks a header fragment by
     * news type, and sets the title, also on the action bar. It shows a source cut to 25
     * characters, either bullet points or the tagline, and the body as HTML or, failing that, a
     * link to the redirect URL.
     */
    private void displayNews(TextView mSource, TextView mDate, FragmentManager fm, DateFormat mDateFormat) {

        showMenu = false;
        FragmentTransaction transaction = fm.beginTransaction();
        String themeList = "";
        // Builds the theme line with a leading space. Example: themes [Sport, Tech] give " Sport -
        // Tech"; null or empty themes give an empty line.
        if(news.getTheme() != null) {
            if (news.getTheme().size() != 0) {
                for (String suggestItem : news.getTheme()) {
                    if (themeList.isEmpty()) {
                        themeList += " " + suggestItem;
                    } else {
                        themeList += " " + "-" + " " + suggestItem;
                    }
                }
            }
        }
        mThemes.setText(themeList);
        // The transaction is committed only in branches that add a fragment. "video", an
        // embeddedvideo without a URL, and unknown types leave the container as laid out.
        switch (news.getType()) {
            // simple, post and interview share one rule: use the simple-news image and its key
            // when present, otherwise the tagline image and its key. Example: guid abc with a
            // simple-news image gives the key image/abc/simplenewsImage.
            case "simple":
                String simpleNewsImage;
                String simpleNewsImageKey;
                String simpleNewsImageType;
                if (news.getSimplenewsImage() != null) {
                    simpleNewsImage = news.getSimplenewsImage();
                    simpleNewsImageType = Constants.IMAGE_TYPE_SIMPLE;
                    simpleNewsImageKey = String.format("image/%1$s/simplenewsImage", news.getGuid());} else {
                    simpleNewsImage = news.getTaglineImage();
                    simpleNewsImageType = Constants.IMAGE_TYPE_TAGLINE;
                    simpleNewsImageKey = String.format("image/%1$s/taglineImage", news.getGuid());
                }
                ImageFragment fragment = ImageFragment.newInstance(simpleNewsImage, simpleNewsImageKey, news.getGuid(), simpleNewsImageType);
                transaction.replace(R.id.news_detail_fragment_container, fragment);
                transaction.commit();
                break;
            case "post":
                String postImage;
                String postImageKey;
                String postImageType;
                if (news.getSimplenewsImage() != null) {
                    postImage = news.getSimplenewsImage();
                    postImageType = Constants.IMAGE_TYPE_SIMPLE;
                    postImageKey = String.format("image/%1$s/simplenewsImage", news.getGuid());} else {
                    postImage = news.getTaglineImage();
                    postImageType = Constants.IMAGE_TYPE_TAGLINE;
                    postImageKey = String.format("image/%1$s/taglineImage", news.getGuid());
                }
                ImageFragment postFragment = ImageFragment.newInstance(postImage, postImageKey, news.getGuid(), postImageType);
                transaction.replace(R.id.news_detail_fragment_container, postFragment);
                transaction.commit();
                break;
            case "interview":
                String interviewNewsImage;
                String interviewNewsImageKey;
                String interviewNewsImageType;
                if (news.getSimplenewsImage() != null) {
                    interviewNewsImage = news.getSimplenewsImage();
                    interviewNewsImageType = Constants.IMAGE_TYPE_SIMPLE;
                    interviewNewsImageKey = String.format("image/%1$s/simplenewsImage", news.getGuid());} else {
                    interviewNewsImage = news.getTaglineImage();
                    interviewNewsImageType = Constants.IMAGE_TYPE_TAGLINE;
                    interviewNewsImageKey = String.format("image/%1$s/taglineImage", news.getGuid());
                }
                ImageFragment interviewFragment = ImageFragment.newInstance(interviewNewsImage, interviewNewsImageKey, news.getGuid(), interviewNewsImageType);
                transaction.replace(R.id.news_detail_fragment_container, interviewFragment);
                transaction.commit();
                break;
            case "video":

                break;
            case "embeddedvideo":
                if (news.getVideo_url() != null) {
                    YoutubeFragment fragmentvideo = YoutubeFragment.newInstance(news.getVideo_url());
                    transaction.replace(R.id.news_detail_fragment_container, fragmentvideo);
                    transaction.commit();
                }
                break;
            case "diaporama":
                DiaporamaFragment diaporamaFragment = DiaporamaFragment.newInstance(news.getGuid(), news.getDiaporama());
                transaction.replace(R.id.news_detail_fragment_container, diaporamaFragment);
                transaction.commit();
                break;
            default:
                // An unknown type only logs an error; the rest of the page is still filled.
                Log.e(TAG, String.format("Error : %1$s n'est pas un type de news reconnu", news.getType()));
        }

        mTitle.setText(news.getTitle());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(news.getTitle());
        }
        String source = news.getSource();
        // A source longer than 25 characters is cut to its first 25 plus "...", so a 30-character
        // name shows as 28 characters.
        if (source.length() > 25) {
            source = source.substring(0, 25) + "...";
        }
        mSource.setText(source);
        mDate.setText(mDateFormat.format(news.getPublishedDate()));
        // Bullet mode is chosen when point 1 or point 2 is set; point 3 alone does not replace the
        // tagline. Missing points show as empty lines.
        if(news.getBullet_point_1() == null && news.getBullet_point_2() == null)
        {
            bulletPoints.setVisibility(View.GONE);
            mTagline.setVisibility(View.VISIBLE);
            mTagline.setText(news.getTagline());
        }
        else {
            bulletPoints.setVisibility(View.VISIBLE);
            mTagline.setVisibility(View.GONE);
            bulletPoint1.setText(news.getBullet_point_1() != null ? "\u2022 " + news.getBullet_point_1() : "");
            bulletPoint2.setText(news.getBullet_point_2() != null? "\u2022 " + news.getBullet_point_2() : "");
            bulletPoint3.setText(news.getBullet_point_3() != null? "\u2022 " + news.getBullet_point_3() : "");
        }

        // Link movement makes anchors in the rendered HTML tappable.
        mText.setClickable(true);
        mText.setMovementMethod(LinkMovementMethod.getInstance());

        // Content takes precedence over redirectUrl, and with neither the body stays as laid out.
        // URLImageParser is passed as the ImageGetter that supplies drawables for img tags in the
        // HTML.
        if(news.getContent() != null){
            URLImageParser p = new URLImageParser(mText, this);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                //for 24 api and more
                spanned = Html.fromHtml(news.getContent(), Html.FROM_HTML_MODE_LEGACY, p, null);
                htmlSpannable = (SpannableStringBuilder)spanned;
            }else{
                //or for older api
                spanned = Html.fromHtml(news.getContent(), p, null);
                htmlSpannable = (SpannableStringBuilder)spanned;
            }
            mText.setText(htmlSpannable);
            mText.setLinkTextColor(Color.BLUE);
        } else if(news.getRedirectUrl() != null){
            // Builds a single anchor whose text and target are both the redirect URL.
            Log.d("link", "<a href="+news.getRedirectUrl()+">"+news.getRedirectUrl()+"</a>");
            mText.setClickable(true);
            mText.setMovementMethod(LinkMovementMethod.getInstance());

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                //for 24 api and more
                mText.setText(Html.fromHtml("<a href="+news.getRedirectUrl()+">"+news.getRedirectUrl()+"</a>", Html.FROM_HTML_MODE_LEGACY));
            }
            else
            {
                //or for older api
                mText.setText(Html.fromHtml("<a href="+news.getRedirectUrl()+">"+news.getRedirectUrl()+"</a>"));
            }
            mText.setLinkTextColor(Color.BLUE);
        }
    }

    private boolean isSharingContent() {
        // Also creates the ShareHelper on every launch, which executeShare and enhancedSharing use
        // and onDestroy closes. EXTRA_CHOSEN_COMPONENT is the extra the system adds when the
        // chooser started in enhancedSharing reports the picked app through its IntentSender.
        helper = new ShareHelper(NewsDetailActivity.this);
        return getIntent().getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT) != null;
    }

    /**
     * Completes a share begun in enhancedSharing by an earlier instance, including the image only
     * if write permission is held, then finishes without showing anything.
     */
    private void executeShare() {

        helper.share(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        finish();

    }

    /**
     * Releases what onCreate acquired: the EventBus registration, the ShareHelper and the Realm
     * instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        helper.close();
        mRealm.close();
    }

    /**
     * Inflates R.menu.menu only when showMenu is true; returning true keeps the options menu
     * enabled even when nothing was inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (showMenu) {
            getMenuInflater().inflate(R.menu.menu, menu);
        }
        return true;
    }

    /**
     * Starts a share. On API 23 and later, if runtime permissions apply and the app should still
     * ask, the write permission is requested and sharing resumes in onRequestPermissionsResult.
     * Otherwise sharing starts at once with the current grant state. Below API 23 the image is
     * always included.
     */
    private void shareSiteNews() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (hasRuntimePermissions()) {
                if (shouldWeAsk(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The request code must match the one checked in onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE);
                } else {
                    enhancedSharing(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
            } else {
                enhancedSharing(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));

            }
        }
        else {
            enhancedSharing(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is requested under this code, so only the first result is read. An
        // empty grantResults would throw.
        if (requestCode == Constants.PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE) {
            // Records that the permission was asked, then shares, with the image only if it was
            // granted.
            markAsAsked(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            enhancedSharing(grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the Facebook callbackManager that enhancedSharing creates.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves the shared item's type and guid through ShareHelper, then builds one ACTION_SEND
     * intent per app that accepts plain text. Each intent carries the title as subject and the
     * tagline as text and, when showImage is true, a copy of the item's image. The first intent
     * becomes the chooser's target and the rest its initial intents. On API 22 and later, the
     * chooser reports the picked app by starting this activity again, where isSharingContent and
     * executeShare use the saved data.
     */
    private void enhancedSharing(boolean showImage) {

        String parentGuid = null;
        if (alert != null) {
            parentGuid = alert.getGuid();
        } else {
            parentGuid = news.getGuid();
        }

        // This must be saved before the chooser opens, because the share itself is completed by a
        // new instance of this activity.
        helper.saveShareData(alert != null ? "Alert" : "News", parentGuid);

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);
        if(!resInfos.isEmpty()){
            System.out.println("Have package");
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;
                Log.i("Package Name", packageName);

                Intent intent = new Intent();
                // Pinning the component and package sends each intent to exactly that app instead
                // of opening another chooser.
                intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TEXT, mTagline.getText());
                intent.putExtra(Intent.EXTRA_SUBJECT, mTitle.getText());
                intent.putExtra("app", resInfo);
                if(showImage) {
                    String imageName = alert != null ? Constants.IMAGE_TYPE_PICTURE : Constants.IMAGE_TYPE_TAGLINE;
                    // The cached image is read from filesDir/image/<guid>/<type>/IMAGE_NAME, using
                    // the picture type for alerts and the tagline type for news.
                    String imagedirectoryPath = getFilesDir() + File.separator + String.format("image/%1$s/%2$s", parentGuid, imageName);

                    File imagedir = new File(imagedirectoryPath);
                    File imagePath = new File(imagedir, Constants.IMAGE_NAME);

                    File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    // Every share writes the same file name in the public Pictures directory, so
                    // each share replaces the previous copy.
                    File newFile = new File(directory, getPackageName() + "_image.png");

                    directory.mkdirs();
                    // When no cached image exists, a bundled drawable resource is copied instead.
                    // Both streams close when the block ends.
                    try (InputStream in = imagePath.exists() ? new FileInputStream(imagePath) : getResources().openRawResource(getResources().getIdentifier("grp_psa", "drawable", getPackageName()));
                         OutputStream out = new FileOutputStream(newFile)) {
                        byte[] buffer = new byte[in.available()];
                        in.read(buffer);
                        out.write(buffer);

                        // Scanning registers the copy with the media store; the callback only logs
                        // the result.
                        MediaScannerConnection.scanFile(this, new String[]{newFile.toString()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                        Log.i("ExternalStorage", "-> uri=" + uri);
                                    }
                                });

                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The file URI is attached only after the copy has succeeded.
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(newFile));
                    } catch (IOException e) {
                        // After a failed copy the intent carries no image.
                        Log.w("ExternalStorage", "Error writing " + newFile, e);
                    }
                }
                intent.setPackage(packageName);
                targetedShareIntents.add(intent);
            }
            if(!targetedShareIntents.isEmpty()){
                System.out.println("Have Intent");
                PendingIntent pendingIntent = null;
                Intent chooserIntent = null;

                // On API 22 and later, the chooser gets an IntentSender from a one-shot
                // PendingIntent to this activity, which the system fires with
                // EXTRA_CHOSEN_COMPONENT once an app is picked. Older versions get no such
                // callback, so no follow-up share runs.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(this, NewsDetailActivity.class);
                    pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                    // remove(0) takes the first intent as the chooser's main target, so it is not
                    // repeated among the initial intents.
                    chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to share", pendingIntent.getIntentSender());
                }else{
                    chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to share");
                }

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));

                startActivity(chooserIntent);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like Back.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, this also pops the framework fragment manager's back
        // stack, which is separate from the support manager used for the header fragments.
        getFragmentManager().popBackStack();
    }


    /**
     * Delivered on the main thread, so the dialog can be built here. The dialog cannot be
     * dismissed without a button; both buttons set the refresh preference, and "Voir" also
     * navigates up to the parent activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotificationEvent event) {

        Log.d("ParentActivity", "Notif received : " + event.getMessagePayload().getTitle());

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertEvent);
        builder.setTitle(event.getMessagePayload().getTitle());
        builder.setCancelable(false);
        builder.setMessage(event.getMessagePayload().getBody());
        builder.setPositiveButton("Voir", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setNeedToRefreshPref(true);
                NavUtils.navigateUpFromSameTask(NewsDetailActivity.this);
            }
        });
        builder.setNegativeButton("Rester Ici", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setNeedToRefreshPref(true);
            }
        });
        builder.show();
    }
    /**
     * Left empty; the adapter here is created with setShowSettings(false).
     */
    @Override
    public void onParameterBrandsButtonClicked() {

    }

    @Override
    public void onParameterActuButtonClicked() {

    }

    @Override
    public Context getContext() {
        // The activity itself, stored in onCreate.
        return mcontext;
    }

    @Override
    public Realm getmRealm() {
        // Obtains the default Realm on each call instead of returning mRealm.
        return Realm.getDefaultInstance();
    }

    @Override
    public List<News> filldataNewsList() {
        return suggestedNews;
    }

    @Override
    public List<Alert> filldataAlertsList() {
        // Suggestions never include alerts, so a new empty list is returned on each call.
        return new ArrayList<>();
    }

    @Override
    public String getMtabTitle() {
        // Fixed title that identifies the suggestions list.
        return "suggestedNews";
    }
}
