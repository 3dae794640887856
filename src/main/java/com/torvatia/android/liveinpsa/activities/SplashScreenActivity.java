/*
 * Shows a splash screen while four reference lists (workplaces, departments, themes, brands) are
 * fetched by background tasks, saved to Realm and mirrored as sets of titles in the default
 * SharedPreferences. Every list is fetched again on each launch, but a wait flag is set only when
 * that list's saved set is empty, so a first launch waits for the list while a cached list
 * refreshes in the background. A 3-second timer and each awaited task callback call onLoadingEnd,
 * which opens MainActivity once the timer has fired and no wait flag is left. One Realm instance
 * is shared by all callbacks, reopened if closed, and closed in onDestroy together with cancelling
 * the timer.
 */
package com.torvatia.android.liveinpsa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.Toast;

import com.torvatia.android.liveinpsa.R;
import com.torvatia.android.liveinpsa.utils.Badge;
import com.torvatia.android.liveinpsa.utils.Constants;
import com.torvatia.liveinapi.model.Brand;
import com.torvatia.liveinapi.model.Department;
import com.torvatia.liveinapi.model.Theme;
import com.torvatia.liveinapi.model.Workplace;
import com.torvatia.liveinapi.tasks.GetBrandsTask;
import com.torvatia.liveinapi.tasks.GetDepartmentsTask;
import com.torvatia.liveinapi.tasks.GetThemesTask;
import com.torvatia.liveinapi.tasks.GetWorkplacesTask;
import com.torvatia.liveinapi.tasks.OnTaskComplete;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SplashScreenActivity extends ParentActivity implements OnTaskComplete {


    // Splash screen timer
    private static final int SPLASH_TIME_OUT = 3000;
    /**
     * Shared by the four task callbacks, which reopen it if it is closed; onDestroy closes it.
     */
    private Realm mRealm;
    /**
     * True only while an awaited load has not yet called back; stays false for a list that was
     * already cached, so onLoadingEnd ignores that list.
     */
    private boolean waitingForWorkplaces = false;
    private boolean waitingForDepartments= false;
    private boolean waitingForBrands= false;
    private boolean waitingForTheme= false;
    /**
     * Set only by the timer; onLoadingEnd never opens the main screen before this is true.
     */
    private boolean timeElapsed= false;
    /**
     * Bound to the looper of the thread that creates the activity; kept as a field so onDestroy
     * can cancel the pending timer.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Starts every onCreate with nothing awaited and the timer not fired; the load calls below
        // set the flags they need.
        waitingForWorkplaces = false;
        waitingForDepartments = false;
        waitingForBrands = false;
        waitingForTheme = false;
        timeElapsed = false;


        setContentView(R.layout.activity_splash_screen);


        // setStatusBarColor exists only from API 21, so older devices keep the default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        // Opened before any load starts, because every task callback writes through this instance.
        mRealm = Realm.getDefaultInstance();

        // Data already cached: load in background without waiting for it
        Set<String> workplaces = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
                getStringSet(Constants.KEY_SERVER_WORKPLACES, new HashSet<String>());

        // A non-empty set comes from an earlier successful load, so the list refreshes in the
        // background; e.g. an empty set on first launch gives loadWorkplaces(true) and the splash
        // waits for it.
        if(workplaces!= null && !workplaces.isEmpty()) {
            loadWorkplaces(false);


        }else{
            loadWorkplaces(true);

        }

        Set<String> departments = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
                getStringSet(Constants.KEY_SERVER_DEPARTMENTS, new HashSet<String>());

        if(departments!= null && !departments.isEmpty()){
            loadDepartments(false);
        }else{
            loadDepartments(true);
        }

        Set<String> themes = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
                getStringSet(Constants.KEY_SERVER_THEME, new HashSet<String>());

        if(themes!= null && !themes.isEmpty()) {
            loadTheme(false);
        }else{
            loadTheme(true);
        }

        Set<String> brands = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
                getStringSet(Constants.KEY_SERVER_BRANDS, new HashSet<String>());

        if(brands!= null && !brands.isEmpty()) {
            loadBrand(false);
        }else{
            loadBrand(true);
        }

        // The timer always runs, so even when all four lists are cached the splash stays up for
        // SPLASH_TIME_OUT ms.
        mHandler.postDelayed(new Runnable() {

                /*
                 * Showing splash screen with a timer.
                 */

            @Override
            public void run() {
                Badge.resetBadge(getApplicationContext());

                // Set before the check so the timer itself can open the main screen; e.g. with all
                // four lists cached every flag is false and MainActivity opens at 3000 ms.
                timeElapsed = true;
                onLoadingEnd();
            }
        }, SPLASH_TIME_OUT);

    }

    /**
     * The task starts either way and reports to onDepartementTaskCompleted; the flag is set before
     * execute so the callback sees the right value.
     */
    private void loadDepartments(boolean flag){
        waitingForDepartments = flag;
        GetDepartmentsTask task = new GetDepartmentsTask(this);
        task.execute();
    }

    private void loadWorkplaces(boolean flag){
        waitingForWorkplaces = flag;
        GetWorkplacesTask task = new GetWorkplacesTask(this);
        task.execute();
    }

    private void loadTheme(boolean flag){
        waitingForTheme = flag;
        GetThemesTask task = new GetThemesTask(this);
        task.execute();
    }

    private void loadBrand(boolean flag){
        waitingForBrands = flag;
        GetBrandsTask task = new GetBrandsTask(this);
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result for this request opens the main screen and ends the splash; any other
        // result leaves the activity where it is.
        if (requestCode == Constants.REQUEST_FIRST_CONNECTION_ACTIVITY) {

            if (resultCode == RESULT_OK) {
                Intent detailIntent = new Intent(this, MainActivity.class);
                startActivity(detailIntent);
                finish();
            }
        }
    }

    @Override
    public void onWorkplaceTaskCompleted(List<Workplace> workplaces) {
        // On null only a toast is shown. The load still counts as done below, so a failed first
        // load does not keep the splash screen up.
        if (workplaces == null) {
            Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show();
        } else {
            // Reopens the shared instance if it has been closed, as onDestroy does.
            if (mRealm.isClosed()) {
                mRealm = Realm.getDefaultInstance();
            }
            mRealm.beginTransaction();
            // Deleting every row in the same transaction makes the store hold exactly the server
            // list; copyToRealmOrUpdate alone would keep rows the server no longer sends.
            mRealm.delete(Workplace.class);
            mRealm.copyToRealmOrUpdate(workplaces);
            mRealm.commitTransaction();

            RealmResults<Workplace> realmResults = mRealm.where(Workplace.class).sort("title", Sort.ASCENDING).findAll();


            List<String> workplaceTitles = new ArrayList<>();

            for (Workplace workplace : realmResults) {
                // A workplace titled with the none-selected constant is saved by its code instead
                // of its title.
                if (workplace.getTitle().equals(Constants.SETTINGS_DIALOG_TITLE_TRICK_DEPARTMENT_WORKPLACE_NONE_SELECTED)) {
                    workplaceTitles.add(workplace.getCode());
                } else {
                    workplaceTitles.add(workplace.getTitle());
                }
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .edit();
            // This saved set is what onCreate checks on the next launch; a non-empty set means the
            // splash will not wait for workplaces.
            editor.putStringSet(Constants.KEY_SERVER_WORKPLACES, new HashSet<>(workplaceTitles));
            editor.apply();
        }
        // Only an awaited load calls onLoadingEnd; a background refresh ends here without touching
        // navigation.
        if(waitingForWorkplaces){
            waitingForWorkplaces = false;
            onLoadingEnd();
        }

    }

    @Override
    public void onDepartementTaskCompleted(List<Department> departments) {
        if (departments == null) {
            Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show();
        } else {
            if (mRealm.isClosed()) {
                mRealm = Realm.getDefaultInstance();
            }
            mRealm.beginTransaction();
            // Same full replace as for workplaces, so departments the server dropped are removed.
            mRealm.delete(Department.class);
            mRealm.copyToRealmOrUpdate(departments);
            mRealm.commitTransaction();

            RealmResults<Department> realmResults = mRealm.where(Department.class).sort("title", Sort.ASCENDING).findAll();

            List<String> departmentTitles = new ArrayList<>();
            for (Department department : realmResults) {
                // A department titled with the none-selected constant is saved by its shortcode
                // instead of its title.
                if (department.getTitle().equals(Constants.SETTINGS_DIALOG_TITLE_TRICK_DEPARTMENT_WORKPLACE_NONE_SELECTED)) {
                    departmentTitles.add(department.getShortcode());
                } else {
                    departmentTitles.add(department.getTitle());
                }
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .edit();
            editor.putStringSet(Constants.KEY_SERVER_DEPARTMENTS, new HashSet<>(departmentTitles));
            editor.apply();
        }
        // A null result still clears the flag, so a failed first load does not hold the splash
        // screen.
        if(waitingForDepartments){
            waitingForDepartments = false;
            onLoadingEnd();
        }

    }

    @Override
    public void onThemesTaskCompleted(List<Theme> themes) {
        if (themes == null) {
            Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show();
        } else {
            if (mRealm.isClosed()) {
                mRealm = Realm.getDefaultInstance();
            }
            mRealm.beginTransaction();
            mRealm.delete(Theme.class);
            mRealm.copyToRealmOrUpdate(themes);
            mRealm.commitTransaction();

            RealmResults<Theme> realmResults = mRealm.where(Theme.class).sort("title", Sort.ASCENDING).findAll();

            List<String> themeTitles = new ArrayList<>();

            for (Theme theme : realmResults) {
                // Theme titles are saved as they are, with no placeholder case.
                themeTitles.add(theme.getTitle());
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .edit();
            editor.putStringSet(Constants.KEY_SERVER_THEME, new HashSet<>(themeTitles));
            editor.apply();
        }
        if(waitingForTheme){
            waitingForTheme = false;
            onLoadingEnd();
        }

    }

    @Override
    public void onBrandsTaskCompleted(List<Brand> brands) {
        if (brands == null) {
            Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show();
        } else {
            if (mRealm.isClosed()) {
                mRealm = Realm.getDefaultInstance();
            }
            mRealm.beginTransaction();
            // Brands are replaced as a whole, like the other lists.
            mRealm.delete(Brand.class);
            mRealm.copyToRealmOrUpdate(brands);
            mRealm.commitTransaction();

            RealmResults<Brand> realmResults = mRealm.where(Brand.class).sort("title", Sort.ASCENDING).findAll();

            List<String> brandTitles = new ArrayList<>();
            for (Brand brand : realmResults) {
                brandTitles.add(brand.getTitle());
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .edit();
            editor.putStringSet(Constants.KEY_SERVER_BRANDS, new HashSet<>(brandTitles));
            editor.apply();
        }
        // Clears only an awaited brand load; the main screen may still wait for the timer or other
        // lists.
        if(waitingForBrands){
            waitingForBrands = false;
            onLoadingEnd();
        }

    }

    /**
     * Leaving before the timer fires (back pressed) drops the pending timer, so the main screen
     * does not open after the user has left.
     */
    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, including the splash timer.
        mHandler.removeCallbacksAndMessages(null);
        // A task callback that arrives after this reopens the instance through its isClosed check.
        mRealm.close();
        super.onDestroy();
    }

    // Opens the main screen once every awaited load is done and the timer has elapsed
    private void onLoadingEnd(){
        // E.g. departments are still awaited when the timer fires: the timer's call does nothing,
        // and the department callback later clears its flag and opens the main screen.
        if(!waitingForWorkplaces
                && !waitingForBrands
                && !waitingForTheme
                && !waitingForDepartments
                && timeElapsed){
            Intent detailIntent = new Intent(this, MainActivity.class);
            startActivity(detailIntent);
            // Finishing removes the splash from the back stack, so pressing back in MainActivity
            // does not return here.
            finish();
        }
    }


}
