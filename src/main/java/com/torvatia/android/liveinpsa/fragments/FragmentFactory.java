/*
 * Shows one tab of news and alerts held in a local Realm database, with filtering chosen by the
 * tab title. The list is always built from Realm queries narrowed by saved preference sets
 * (workplace, department, brand, theme). asyncTransaction is the only path that fetches from the
 * REST tasks: it writes inside a Realm async transaction and, on success, rebuilds the adapter
 * from Realm. The tab title must be set through setMtabTitle, or restored from saved state, before
 * onCreateView runs. The host activity must be a ParentActivity, and when it implements
 * FragmentFactoryManager it decides which tab is active and may refresh.
 */
package com.torvatia.android.liveinpsa.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.torvatia.android.liveinpsa.R;
import com.torvatia.android.liveinpsa.activities.ActusParamActivity;
import com.torvatia.android.liveinpsa.activities.BrandsParamActivity;
import com.torvatia.android.liveinpsa.activities.ParentActivity;
import com.torvatia.android.liveinpsa.recycler.NewsAdapter;
import com.torvatia.android.liveinpsa.utils.Badge;
import com.torvatia.android.liveinpsa.utils.Connectivity;
import com.torvatia.android.liveinpsa.utils.Constants;
import com.torvatia.android.liveinpsa.utils.Utils;
import com.torvatia.liveinapi.model.Alert;
import com.torvatia.liveinapi.model.AlertRequest;
import com.torvatia.liveinapi.model.News;
import com.torvatia.liveinapi.model.NewsRequest;
import com.torvatia.liveinapi.model.NewsResponse;
import com.torvatia.liveinapi.tasks.GetAlertsTask;
import com.torvatia.liveinapi.tasks.GetNewsTask;
import com.torvatia.liveinapi.utils.InternalStorageHelper;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Also serves as the NewsAdapter callback: the adapter reads the tab title, the Realm instance and
 * both filtered lists through the overridden methods, and forwards the settings button clicks.
 */
public class FragmentFactory extends Fragment implements NewsAdapter.NewsAdapterFragmentInterface {
    /**
     * Bundle key for the adapter's item count, written in onSaveInstanceState.
     */
    private static final String NEWS_NUMBER = "NEWS_NUMBER";
    /**
     * Bundle key for the tab title, written in onSaveInstanceState and read back in
     * onViewStateRestored.
     */
    private static final String STATE_TAB_TITLE = "TAB_TITLE";
    private TextView noDataText;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Compared with the tab_actu, tab_groupe and tab_marques strings to choose filters and button
     * behaviour. It must be non-null by onCreateView, because equals is called on it there. Any
     * title other than the news or group tab falls into the brands branch of filldataNewsList.
     */
    private String mtabTitle;
    private Realm mRealm;
    private NewsAdapter mNewsAdapter;
    /**
     * Set through setNeedToReload. Cleared when a fetch starts and when onPageSelected rebuilds
     * the list.
     */
    private boolean mNeedToReload;
    /**
     * Set in onCreateView and onActivityResult so that the next onResume skips its reload once and
     * then clears the flag.
     */
    private boolean newIntentOrOnCreateWasCalled;
    private CoordinatorLayout mCoordinatorLayout;
    /**
     * Holds the application context taken in onCreateView and onPageSelected. getContext returns
     * this field rather than the host activity.
     */
    private Context context;

    @Override
    public String getMtabTitle() {
        return mtabTitle;
    }

    public void setMtabTitle(String mtabTitle) {
        this.mtabTitle = mtabTitle;
    }

    @Override
    public Realm getmRealm() {
        return mRealm;
    }

    public void setmRealm(Realm mRealm) {
        this.mRealm = mRealm;
    }

    /**
     * Returns null until onCreateView or setContext has assigned the field.
     */
    @Nullable
    @Override
    public Context getContext() {
        return this.context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Passing true rebuilds the adapter from what is already in Realm. No network request is made.
     */
    public void setNeedToReload(boolean pNeedToReload) {
        this.mNeedToReload = pNeedToReload;
        if (this.mNeedToReload) {
            refreshAdapter();
        }
    }

    /**
     * Works only after onCreateView, because it uses the swipe layout. Nothing happens unless the
     * host reports this tab as active.
     */
    public void reloadAsyncIfActive() {
        if ((getActivity() instanceof FragmentFactoryManager) &&
                ((FragmentFactoryManager) getActivity()).isActive(this.mtabTitle)) {
            this.mSwipeRefreshLayout.setRefreshing(true);
            asyncTransaction(true, this.context);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Called here so that a restored title is in place before the tab_groupe comparison below.
        // The framework calls it again later in the lifecycle.
        onViewStateRestored(savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_actualites, container, false);

        final FloatingActionButton
                mFloatingActionButton = rootView.findViewById(R.id.floating_action_button);
        // Assigned before the listeners and queries below, which all read this field.
        this.context = getActivity().getApplicationContext();
        // On the group tab the button is made invisible, and the scroll listener keeps it hidden
        // as well.
        if (mtabTitle.equals(this.context.getString(R.string.tab_groupe))){
            mFloatingActionButton.setVisibility(View.INVISIBLE);
        }
        mFloatingActionButton.hide();
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The news tab opens its own settings screen; every other tab opens the brands
                // settings. Both use plain startActivity, so this path produces no
                // onActivityResult.
                if(mtabTitle.equals(context.getString(R.string.tab_actu))) {
                    Intent localeIntent = new Intent(context, ActusParamActivity.class);
                    startActivity(localeIntent);
                }
                else{
                    Intent localeIntent = new Intent(context, BrandsParamActivity.class);
                    startActivity(localeIntent);
                }
            }
        });


        // Stops the onResume that follows creation from reloading the list a second time.
        this.newIntentOrOnCreateWasCalled = true;

        ((ParentActivity) getActivity()).customizeToolbar();

        noDataText = rootView.findViewById(R.id.no_data);
        this.mCoordinatorLayout = getActivity().findViewById(R.id.coordinatorLayout);
        this.mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // This instance backs every query in the class. Results handed to the adapter depend on it
        // until onDestroy closes it. A view created again keeps the open instance.
        if (this.mRealm == null || this.mRealm.isClosed()) {
            this.mRealm = Realm.getDefaultInstance();
        }

        // Pull-to-refresh always fetches from the network, which also stops the spinner through
        // the success or error callback.
        this.mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        asyncTransaction(true, context);
                    }
                }
        );

        final RecyclerView recyclerView = rootView.findViewById(R.id.news_recycler_view);

        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Hide/Show the floating action button when scrolling
                // Disable the floating action button for "Groupe" tab
                if (dy < 0 || mtabTitle.equals(context.getString(R.string.tab_groupe))) {
                    mFloatingActionButton.hide();
                } else if (dy > 0) {
                    mFloatingActionButton.show();
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts empty and is filled only by refreshAdapter or onPageSelected.
        this.mNewsAdapter = new NewsAdapter(getActivity(), this);
        recyclerView.setAdapter(this.mNewsAdapter);
        mFloatingActionButton.hide();

        // First creation: show the cached rows at once. If the locale changed, the topic
        // subscriptions, saved locale and last update date are reset, and only the active tab
        // wipes and refetches, keeping image folders (false). Otherwise the active tab simply
        // fetches.
        if (savedInstanceState == null) {
            refreshAdapter();

            if (((ParentActivity) getActivity()).hasLocaleChanged()) {

                ((ParentActivity) getActivity()).unSubscribeTopicsOfLastLocale();
                ((ParentActivity) getActivity()).saveLocaleToPref();
                ((ParentActivity) getActivity()).resetLastUpdateRequestDate();
                if (((ParentActivity) getActivity()).isNotificationAllowed()) {
                    ((ParentActivity) getActivity()).subscribeToTopics();
                }
                if ((getActivity() instanceof FragmentFactoryManager) &&
                        ((FragmentFactoryManager) getActivity()).isActive(this.mtabTitle)) {
                    deleteAndReloadAll(false);
                }
            } else if ((getActivity() instanceof FragmentFactoryManager) &&
                    ((FragmentFactoryManager) getActivity()).isActive(this.mtabTitle)) {
                this.mSwipeRefreshLayout.setRefreshing(true);
                asyncTransaction(true, this.context);
            }

        } else if ((getActivity() instanceof FragmentFactoryManager) &&
                ((FragmentFactoryManager) getActivity()).isActive(this.mtabTitle)) {
            // Reload adapter
            refreshAdapter();
        }

        return rootView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A null bundle leaves the title given through setMtabTitle untouched.
        if (savedInstanceState != null) {
            this.setMtabTitle(savedInstanceState.getString(STATE_TAB_TITLE));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the title so that a recreated fragment applies the same filter branch.
        outState.putString(STATE_TAB_TITLE, getMtabTitle());
        if (this.mNewsAdapter != null) {
            outState.putInt(NEWS_NUMBER, this.mNewsAdapter.getItemCount());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from a started screen also skips the following onResume reload.
        this.newIntentOrOnCreateWasCalled = true;
        Log.d("ActualitésF", "onActivityResult");
        // REQUEST_PARAMETER_ACTIVITY is the code this class uses for both settings screens. Any
        // other result is ignored.
        switch (requestCode) {
            case Constants.REQUEST_MAIN_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    deleteAndReloadAll(true);
                }
                break;
            // Refresh news list when updating the news filter
            case Constants.REQUEST_PARAMETER_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    deleteAndReloadAll(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears every stored News and Alert and refetches. With fromActivity true, the image folder
     * of each row ("image/" plus its guid, e.g. guid "abc" gives "image/abc") is deleted first.
     * That has to happen before the Realm delete, because the guids are read from the rows being
     * removed.
     */
    private void deleteAndReloadAll(boolean fromActivity) {
        if (fromActivity) {
            RealmResults<News> results = mRealm.where(News.class).findAll();

            for (News element : results) {
                String picsFolderPath =  String.format("image/%1$s", element.getGuid());
                InternalStorageHelper.deleteImageFolder(this.context, picsFolderPath);
            }

            RealmResults<Alert> peugeotAlertsList = this.mRealm.where(Alert.class).findAll();

            for (Alert alert: peugeotAlertsList) {
                String picsFolderPath =  String.format("image/%1$s", alert.getGuid());
                InternalStorageHelper.deleteImageFolder(this.context, picsFolderPath);
            }
        }

        ((ParentActivity) getActivity()).resetLastUpdateRequestDate();

        // A synchronous transaction on the calling thread. Both tables are emptied together.
        this.mRealm.beginTransaction();

        this.mRealm.delete(News.class);
        this.mRealm.delete(Alert.class);

        this.mRealm.commitTransaction();

        // Runs after the commit, so the adapter shows an empty list and the no-data text until the
        // fetch completes.
        refreshAdapter();

        // Tells the container that stored data was cleared.
        if (getActivity() instanceof FragmentFactoryManager) {
            ((FragmentFactoryManager) getActivity()).onNeedToReload();
        }

        // Start manual update
        this.mSwipeRefreshLayout.setRefreshing(true);
        asyncTransaction(true, this.context);
    }

    /**
     * Returns the current moment minus the given number of days. For example, 7 gives the same
     * time of day seven days earlier.
     */
    private Date calculDateToDelete(int daysFromNow) {
        Calendar date = GregorianCalendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, -daysFromNow);
        return date.getTime();
    }

    /**
     * Fetches news and alerts and stores them. When offline it only shows a snackbar, stops the
     * spinner and returns, leaving mNeedToReload as it was. Otherwise it clears the flag, runs the
     * network work inside Realm's background transaction, and reports through onSuccess or onError
     * on the calling thread.
     */
    private void asyncTransaction(final boolean refreshingIcon, final Context appContext) {
        if (!Connectivity.isOnline(this.context)) {
            Snackbar snackbar = Snackbar
                    .make(
                            this.mCoordinatorLayout, R.string.no_internet_connection,
                            Snackbar.LENGTH_LONG
                    );
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.colorNewsSource));
            snackbar.show();
            this.mSwipeRefreshLayout.setRefreshing(false);

            return;
        }

        this.mNeedToReload = false;
        this.mRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // Checked again on the transaction thread, since the connection may drop after the
                // first check. Taking the else branch returns normally, so the empty transaction
                // commits and onSuccess still runs.
                if (Connectivity.isOnline(FragmentFactory.this.context)){
                    try {
                        String device = Utils.getDensity(appContext);

                        String liveInLocale = Utils.getSpecificLiveInLocaleForRestRequest();

                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                        // Substract 30 days
                        Calendar cal = Calendar.getInstance();
                        // The request's start date is today minus MAX_NEWS_DATE days, formatted as
                        // yyyy-MM-dd.
                        cal.add(Calendar.DATE, -Constants.MAX_NEWS_DATE);
                        String cale30daysBefore = formatter.format(cal.getTime());

                        List<String> lstWorkplaceCode = new ArrayList<>();
                        List<String> lstDepartmentCode = new ArrayList<>();
                        List<String> lstBrand = new ArrayList<>();

                        List<String> workplace_code =
                                ((ParentActivity)FragmentFactory.this.getActivity()).getListWorkplaceCode();
                        List<String> department_code =
                                ((ParentActivity)FragmentFactory.this.getActivity()).getListDepartmentCode();

                        // "All" is always the first code. The chosen codes are added only when the
                        // none-selected marker is absent, so ["W1","W2"] is sent as
                        // ["All","W1","W2"], while a list containing the marker is sent as
                        // ["All"].
                        lstWorkplaceCode.add("All");
                        if (!workplace_code.contains(Constants.SETTINGS_DEPARTMENT_WORKPLACE_NONE_SELECTED)) {
                            lstWorkplaceCode.addAll(workplace_code);
                        }

                        lstDepartmentCode.add("All");
                        if (!department_code.contains(Constants.SETTINGS_DEPARTMENT_WORKPLACE_NONE_SELECTED)) {
                            lstDepartmentCode.addAll(department_code);
                        }

                        // Get news with REST request

                        NewsRequest newsRequest = new NewsRequest(device, liveInLocale, cale30daysBefore,
                                lstWorkplaceCode, lstDepartmentCode);

                        GetNewsTask newsTask = new GetNewsTask();

                        // get() blocks the transaction thread until the task's result is
                        // available. Interruption and task failure reach the catch below.
                        NewsResponse newsResponse = newsTask.execute(newsRequest).get();

                        // An error field in the response is reported to crash reporting and
                        // rethrown as a RealmException. That aborts the transaction, so nothing is
                        // written and onError runs.
                        if (newsResponse.getError() != null) {
                            FirebaseCrash.report(new Exception("ErrorCode " + newsResponse.getCode() + ", " +
                                    "ErrorMessage :" + newsResponse.getError()));
                            throw new RealmException
                                    ("ErrorCode " + newsResponse.getCode() + ", " + "ErrorMessage :"
                                            + newsResponse.getError());
                        }

                        List<News> newsList = newsResponse.getData();

                        // Get emergency messages with REST request
                        AlertRequest alertRequest
                                = new AlertRequest(device, liveInLocale,lstWorkplaceCode, "");

                        GetAlertsTask alertTask
                                = new GetAlertsTask();

                        List<Alert> alertList = alertTask.execute(alertRequest).get();

                        // Store last update request date if there is result
                        if (newsList != null && newsList.size() > 0) {
                            ((ParentActivity)FragmentFactory.this.getActivity())
                                    .setLastUpdateRequestDate(String.valueOf(new Date().getTime() / 1000));
                        }

                        // Alerts are replaced outright, while news items are only upserted by
                        // primary key. Stored news therefore stays until deleteAndReloadAll clears
                        // it, and the display filters drop old items.
                        realm.where(Alert.class).findAll().deleteAllFromRealm();

                        realm.copyToRealmOrUpdate(newsList);
                        realm.copyToRealmOrUpdate(alertList);

                    } catch (InterruptedException | ExecutionException e) {
                        // The cause is printed and wrapped, and the error snackbar from onError
                        // follows.
                        Snackbar.make(FragmentFactory.this.mCoordinatorLayout, R.string.news_error,
                                Snackbar.LENGTH_LONG).show();
                        e.printStackTrace();
                        // Thrown on, so that nothing is stored and onError runs, not onSuccess.
                        throw new RealmException(e.toString());
                    }
                } else {
                    // Offline on the transaction thread: a warning is shown, but the transaction
                    // still commits with no changes.
                    Snackbar snackbar = Snackbar
                            .make(
                                    FragmentFactory.this.mCoordinatorLayout, R.string.news_no_network,
                                    Snackbar.LENGTH_LONG
                            );
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(appContext, R.color.colorNewsTitle));
                    snackbar.show();
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Confirms the update with centred white text; releases below M use gravity
                // instead of text alignment.
                Snackbar snackbar = Snackbar.make(FragmentFactory.this.mCoordinatorLayout, R.string
                        .news_update, Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(appContext,
                        R.color.colorPrimaryDark));
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } else {
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                }
                textView.setTextColor(Color.WHITE);
                snackbar.show();

                // Rebuilds the list from the newly committed rows.
                refreshAdapter();

                if (refreshingIcon) {
                    FragmentFactory.this.mSwipeRefreshLayout.setRefreshing(false);
                }

                // Handles a pending alert title from a notification; passing true asks the host to
                // reset it. If no stored published alert matches the title, ignoring case, the
                // host shows a not-found popup.
                if (getActivity() instanceof FragmentFactoryManager) {
                    String deeplinkingAlertTitle = ((FragmentFactoryManager) getActivity())
                            .getNotificationAlertTitle(true);

                    if ((deeplinkingAlertTitle != null) && !deeplinkingAlertTitle.isEmpty()) {

                        boolean notificationAlertFound = false;
                        List<Alert> alertsList = filldataAlertsList();
                        for (Alert alert : alertsList) {
                            if (deeplinkingAlertTitle.equalsIgnoreCase(alert.getTitle())
                                    && !Constants.CRITERIA_STATE_UNPUBLISHED.equalsIgnoreCase(alert.getStatus())) {
                                notificationAlertFound = true;
                                break;
                            }
                        }

                        if (!notificationAlertFound) {
                            ((FragmentFactoryManager) getActivity())
                                    .showAlertNotFoundPopup(deeplinkingAlertTitle);
                        }
                    }
                }
            }
        }, new Realm.Transaction.OnError() {
            // The transaction was rolled back, so the stored data and the displayed list are
            // unchanged; only the message and the spinner are updated.
            @Override
            public void onError(Throwable error) {
                Snackbar snackbar = Snackbar.make(FragmentFactory.this.mCoordinatorLayout, R.string
                        .news_error, Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(appContext,
                        R.color.colorNewsSource));
                snackbar.show();
                if (refreshingIcon) {
                    FragmentFactory.this.mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Does nothing before onCreateView creates the adapter. The no-data text follows the news list
     * only; alerts do not affect it.
     */
    private void refreshAdapter() {
        if (this.mNewsAdapter != null) {
            List<News> listNews = filldataNewsList();

            this.mNewsAdapter.setNewsList(listNews);

            if (listNews == null || listNews.isEmpty()) {
                this.noDataText.setVisibility(View.VISIBLE);
            } else {
                this.noDataText.setVisibility(View.GONE);
            }

            List<Alert> listAlerts = filldataAlertsList();
            this.mNewsAdapter.setAlertsList(listAlerts);

            this.mNewsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns live query results tied to mRealm. They hold only rows whose status is not
     * unpublished, newest publicationDate first, and become unusable after onDestroy closes the
     * instance.
     */
    @Override
    public List<Alert> filldataAlertsList() {
        return this.mRealm.where(Alert.class)
                .notEqualTo("status", Constants.CRITERIA_STATE_UNPUBLISHED)
                .sort("publicationDate", Sort.DESCENDING).findAll();
    }

    /**
     * Builds the news list for this tab from Realm and preferences, with missing preference sets
     * read as empty. News tab: per-workplace matches plus department matches, then video and age
     * filtering, then theme filtering when themes are set. Group tab: corporate items plus flagged
     * non-corporate items, with no theme filter. Otherwise: brand matches, then the same filters.
     * The result is re-sorted newest first.
     */
    @Override
    public List<News> filldataNewsList() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        List<String> workplaceCodes = new ArrayList<>();
        workplaceCodes.addAll(
                prefs.getStringSet(Constants.KEY_LIST_WORKPLACE_CODE,
                new HashSet<String>()));
        List<String> depCodes = new ArrayList<>();
        depCodes.addAll(prefs.getStringSet(Constants.KEY_LIST_DEPARTMENT_CODE,
                new HashSet<String>()));
        List<String> brands = new ArrayList<>();
        brands.addAll(prefs.getStringSet(Constants.KEY_LIST_BRANDS,
                new HashSet<String>()));

        List<News> newsList = new ArrayList<>();
        List<News> requestResults = null;
        if (mtabTitle.equals(this.context.getString(R.string.tab_actu))) {
            List<String> themesParameters = new ArrayList<>();
            themesParameters.addAll(prefs.getStringSet(Constants.KEY_LIST_THEME_NEWS,
                    new HashSet<String>()));
            RealmResults<News> resultsByWorkplace = null;
            // One query per saved workplace code. With no saved codes, only the department step
            // can add items.
            for (String workplaceCode : workplaceCodes) {
                resultsByWorkplace
                        = mRealm.where(News.class)
                        .notEqualTo("status", Constants.CRITERIA_STATE_UNPUBLISHED).notEqualTo("source", Constants.CRITERIA_STATE_CORPORATE)
                        .equalTo("workplace", workplaceCode)
                        .sort("publishedDate", Sort.DESCENDING).findAll();
                newsList.addAll(resultsByWorkplace);
            }
            if (!depCodes.isEmpty()) {
                List<News> resultDepartements = filterNewsWithDepartments(depCodes);
                for (News news : resultDepartements) {
                    // Also drops repeats inside the department results, because the list being
                    // checked grows as items are added.
                    if (!newsList.contains(news)) {
                        newsList.add(news);
                    }
                }

            }
            //Filtre des types vidéo et des dates
            List<News> newsListWithoutVideoAndOldNews = removeTypeVideoAndOldNews(newsList);
            //filtre Thèmes
            if (!themesParameters.isEmpty()) {
                requestResults = filterNewsWithThemes(newsListWithoutVideoAndOldNews , themesParameters);
            } else {
                requestResults = newsListWithoutVideoAndOldNews ;
            }

        } else if (mtabTitle.equals(this.context.getString(R.string.tab_groupe))) {
            RealmResults<News> resultsCorporate
                    = mRealm.where(News.class)
                    .notEqualTo("status", Constants.CRITERIA_STATE_UNPUBLISHED)
                    .equalTo("source", Constants.CRITERIA_STATE_CORPORATE)
                    .sort("publishedDate", Sort.DESCENDING).findAll();
            // Non-corporate items appear on the group tab only when their flag_slider field is
            // true.
            RealmResults<News> resultsFlagTriNotCorporate
                    = mRealm.where(News.class)
                    .notEqualTo("status", Constants.CRITERIA_STATE_UNPUBLISHED)
                    .notEqualTo("source", Constants.CRITERIA_STATE_CORPORATE)
                    .equalTo("flag_slider", true)
                    .sort("publishedDate", Sort.DESCENDING).findAll();
            newsList.addAll(resultsCorporate);
            newsList.addAll(resultsFlagTriNotCorporate);

            //Filtre des types vidéo et des dates sans filtre thèmes
            requestResults = removeTypeVideoAndOldNews(newsList);
        } else {
            List<String> themesParameters = new ArrayList<>();
            themesParameters
                    .addAll(prefs.getStringSet(Constants.KEY_LIST_THEME_BRANDS,
                            new HashSet<String>()));
            RealmResults<News> publishedNews
                    = mRealm.where(News.class)
                    .notEqualTo("status", Constants.CRITERIA_STATE_UNPUBLISHED)
                    .sort("publishedDate", Sort.DESCENDING).findAll();
            // With no saved brand selection, the server-provided brand set is used. When that is
            // also missing, the default set holds only an empty string, which matches a news item
            // only if its source is empty.
            if (brands.isEmpty()) {
                brands = new ArrayList<>();
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                        getActivity().getApplicationContext());
                Set<String> setOfBrands =
                        pref.getStringSet(Constants.KEY_SERVER_BRANDS,
                        new HashSet<>(Arrays.asList("")));

                brands.addAll(setOfBrands);
            }
            // Keeps items whose source equals a brand, ignoring case. The brand-by-brand order is
            // replaced by the final sort.
            for (String brand : brands) {
                for (News news : publishedNews) {
                    if (news.getSource().equalsIgnoreCase(brand)) {
                        newsList.add(news);
                    }
                }
            }
            //Filtre des types vidéo et des dates
            List<News> newsListWithoutVideoAndOldNews = removeTypeVideoAndOldNews(newsList);
            //filtre Thèmes
            requestResults
                    = filterNewsWithThemes(newsListWithoutVideoAndOldNews ,
                    themesParameters);
        }

        if (requestResults != null) {
            // The comparator takes the second item first, so later publishedDate values sort to
            // the top across the merged lists.
            Collections.sort(requestResults, new Comparator<News>() {
                @Override
                public int compare(News news, News news2) {
                    return news2.getPublishedDate().compareTo(news.getPublishedDate());
                }
            });
        }
        return requestResults;
    }

    /**
     * Keeps items whose type is not "video" (ignoring case) and that were published on or after
     * the cutoff. The cutoff is formatted to a date and parsed back, which gives midnight
     * MAX_NEWS_DATE days ago, so items from anywhere on that day pass. A null or empty input is
     * returned as it is.
     */
    private List<News> removeTypeVideoAndOldNews(List<News> newsList) {
        // Substract 30 days
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -Constants.MAX_NEWS_DATE);

        String recentDate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());

        Date start = null;

        try {
            start = new SimpleDateFormat("yyyy-MM-dd").parse(recentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (newsList == null || newsList.isEmpty()) {
            return newsList;
        }

        List<News> requestResults = new ArrayList<>();
        for (News news : newsList) {
            if (!"video".equalsIgnoreCase(news.getType())) {
                if (news.getPublishedDate().compareTo(start) >= 0) {
                    requestResults.add(news);
                }
            }
        }
        return requestResults;
    }

    /**
     * With no themes, the input is returned unchanged. Otherwise an item is kept once if any of
     * its themes equals any chosen theme, ignoring case. For example, themes ["hr"] and item
     * themes ["HR","Tech"] keep the item a single time, because the contains check blocks a second
     * add.
     */
    private List<News> filterNewsWithThemes(List<News> newsList, List<String> themes) {
        if (themes == null || themes.isEmpty()) {
            return newsList;
        }
        List<News> requestResults = new ArrayList<>();
        for (News news : newsList) {
            for (String newsTheme : news.getTheme()) {
                for (String theme : themes) {
                    if (theme != null && theme.equalsIgnoreCase(newsTheme)) {
                        if (!requestResults.contains(news)) {
                            requestResults.add(news);
                            break;
                        }

                    }
                }
            }
        }
        return requestResults;
    }

    /**
     * For each code, returns published non-corporate items whose department equals that code.
     * Certain codes also add every published item from one fixed source. The result can hold the
     * same item more than once; the caller's contains check removes the repeats.
     */
    private List<News> filterNewsWithDepartments(List<String> depCodes) {
        List<News> requestResults = new ArrayList<>();
        for (String depCode : depCodes) {
            RealmResults<News> results
                    = mRealm.where(News.class)
                    .notEqualTo("status", Constants.CRITERIA_STATE_UNPUBLISHED)
                    .notEqualTo("source", Constants.CRITERIA_STATE_CORPORATE)
                    .equalTo("department", depCode).findAll();
            requestResults.addAll(results);

            // Some department codes also bring in all news of a matching source
            switch (depCode) {
                // This code pulls in the corporate source itself, so corporate items can reach the
                // news tab through this path.
                case "DCOM" :
                    RealmResults<News> resultDCOM
                            = mRealm.where(News.class)
                            .notEqualTo("status", Constants.CRITERIA_STATE_UNPUBLISHED)
                            .equalTo("source", Constants.CRITERIA_STATE_CORPORATE).findAll();
                    requestResults.addAll(resultDCOM);
                    break;
                case "AC":
                    RealmResults<News> resultAC
                            = mRealm.where(News.class)
                            .notEqualTo("status", Constants.CRITERIA_STATE_UNPUBLISHED)
                            .equalTo("source", "Citroën").findAll();
                    requestResults.addAll(resultAC);
                    break;
                case "DS":
                    RealmResults<News> resultDS
                            = mRealm.where(News.class)
                            .notEqualTo("status", Constants.CRITERIA_STATE_UNPUBLISHED)
                            .equalTo("source", "DS").findAll();
                    requestResults.addAll(resultDS);
                    break;
                case "OV":
                    RealmResults<News> resultOV
                            = mRealm.where(News.class)
                            .notEqualTo("status", Constants.CRITERIA_STATE_UNPUBLISHED)
                            .equalTo("source", "Opel Vauxhall").findAll();
                    requestResults.addAll(resultOV);
                    break;
                case "AP":
                    RealmResults<News> resultAP
                            = mRealm.where(News.class)
                            .notEqualTo("status", Constants.CRITERIA_STATE_UNPUBLISHED)
                            .equalTo("source", "Peugeot").findAll();
                    requestResults.addAll(resultAP);
                    break;
                case "Free2Move":
                    RealmResults<News> resultF2M
                            = mRealm.where(News.class)
                            .notEqualTo("status", Constants.CRITERIA_STATE_UNPUBLISHED)
                            .equalTo("source", "Free2Move").findAll();
                    requestResults.addAll(resultF2M);
                    break;
                default:
                    break;
            }
        }

        return requestResults;
    }

    /**
     * Requires onCreateView to have run, because it uses the adapter and views. The list is
     * rebuilt from Realm when a reload is flagged or the adapter holds at most one item. A fetch
     * follows only when the rebuilt list is empty, and the badge is reset after each rebuild.
     */
    public void onPageSelected() {
        if (getActivity() != null) {
            this.context = getActivity().getApplicationContext();
            String tabActuTitle = getActivity().getString(R.string.tab_actu);
            String tabBrandTitle = getActivity().getString(R.string.tab_marques);

            // Clearing the flag first keeps a repeated selection from rebuilding again.
            if (this.mNeedToReload || this.mNewsAdapter.getItemCount() <= 1) {
                this.mNeedToReload = false;
                List<News> listNews = filldataNewsList();
                if (listNews == null || listNews.isEmpty()) {
                    this.noDataText.setVisibility(View.VISIBLE);
                } else {
                    this.noDataText.setVisibility(View.GONE);
                }
                this.mNewsAdapter.setNewsList(listNews);

                List<Alert> listAlerts = filldataAlertsList();
                this.mNewsAdapter.setAlertsList(listAlerts);
                this.mNewsAdapter.notifyDataSetChanged();

                // calling asyncTransaction() if no news is displayed
                if (listNews == null || listNews.isEmpty()) {
                    this.mSwipeRefreshLayout.setRefreshing(true);
                    asyncTransaction(true, this.context);
                }

                Badge.resetBadge(this.context);
            }

            // Open the parameters screen if it has never been opened
            if (tabActuTitle.equals(this.mtabTitle)) {
                SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(this.getContext());
                if( !prefs.getBoolean(Constants.KEY_ACTU_PARAMS_OPENED,
                        false)) {
                    startActivityForResult(new Intent(getActivity(), ActusParamActivity.class), Constants.REQUEST_PARAMETER_ACTIVITY);
                }
            } else if (tabBrandTitle.equals(this.mtabTitle)) {
                SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(this.getContext());
                if( !prefs.getBoolean(Constants.KEY_BRANDS_PARAMS_OPENED,
                        false)) {
                    // Started with the application context, unlike the news tab, which passes the
                    // activity.
                    startActivityForResult(new Intent(this.context, BrandsParamActivity.class)
                            , Constants.REQUEST_PARAMETER_ACTIVITY);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh only when the current page is displayed
        if (!this.newIntentOrOnCreateWasCalled) {
            if ((getActivity() instanceof FragmentFactoryManager) &&
                    ((FragmentFactoryManager) getActivity()).isActive(this.mtabTitle)) {
                this.mNeedToReload = true;
                onPageSelected();
            }
        } else {
            this.newIntentOrOnCreateWasCalled = false;
        }
    }

    @Override
    public void onDestroy() {
        // Closing the instance invalidates the query results held by the adapter. A fragment that
        // gets a new view keeps its instance open until this runs.
        if (this.mRealm != null) {
            this.mRealm.close();
        }
        super.onDestroy();
    }

    @Override
    public void onParameterActuButtonClicked() {
        // Both settings buttons use REQUEST_PARAMETER_ACTIVITY, so returning with RESULT_OK
        // triggers a full reload.
        startActivityForResult(new Intent(getActivity(), ActusParamActivity.class), Constants.REQUEST_PARAMETER_ACTIVITY);
    }

    /**
     * Shares the request code with the news settings, so RESULT_OK from either screen leads to the
     * same full reload.
     */
    @Override
    public void onParameterBrandsButtonClicked() {
        startActivityForResult(new Intent(getActivity(), BrandsParamActivity.class), Constants.REQUEST_PARAMETER_ACTIVITY);
    }

    // Implemented by the container activity
    public interface FragmentFactoryManager {

        /**
         * Check if current tab is displayed.
         *
         * @return true if current tab is not hidden
         */
        boolean isActive(final String tabTitle);

        /**
         * Called after deleteAndReloadAll has cleared the stored news and alerts.
         */
        void onNeedToReload();

        /**
         * Called with true after each successful fetch. A non-null, non-empty result starts the
         * search for a matching alert.
         */
        String getNotificationAlertTitle(final boolean resetAlertTitle);

        /**
         * Receives the notification title when no stored published alert has that title.
         */
        void showAlertNotFoundPopup(final String alertTitle);
    }
}
