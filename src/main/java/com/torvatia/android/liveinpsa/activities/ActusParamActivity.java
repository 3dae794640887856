/*
 * Lets the user pick workplaces, departments and themes for news from lists stored in default
 * preferences, then turns those picks into topic subscriptions. onCreate opens a Realm instance,
 * loads and sorts the three server lists, and builds one checkbox grid per list through a
 * CheckboxGenerator; tapping a section header calls that generator again. The validate button, the
 * Up button and Back all end in endConf. endConf reads the final picks, maps workplace and
 * department titles to codes through Realm, saves titles, codes and locale, reworks topic
 * subscriptions and finishes. The Realm instance lives from onCreate to onDestroy, and endConf
 * relies on the generators and preferences that onCreate sets up.
 */
package com.torvatia.android.liveinpsa.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.torvatia.android.liveinpsa.R;
import com.torvatia.android.liveinpsa.utils.CheckboxGenerator;
import com.torvatia.android.liveinpsa.utils.Constants;
import com.torvatia.android.liveinpsa.utils.Utils;
import com.torvatia.liveinapi.model.Department;
import com.torvatia.liveinapi.model.Workplace;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Activity to get news configurations: the user picks the workplaces, departments and themes that
 * drive news topic subscriptions.
 */
public class ActusParamActivity extends ParentActivity {

    private static String TAG = ActusParamActivity.class.getSimpleName();

    private Button validParam;

    private static final int FRAGMENT_POSITION = 0;
    /**
     * Opened in onCreate and closed in onDestroy; endConf queries Workplace and Department through
     * it, so it must stay open until then.
     */
    private Realm mRealm;
    /**
     * Filled by endConf with the codes of workplaces whose titles match the selection; a title
     * matched by two Workplace rows adds both codes.
     */
    private List<String> workplaceCodeList;
    private List<String> departmentCodeList;

    private CircleImageView imgWorkplaceArrow, imgDirectionArrow, imgThemeArrow;
    private RelativeLayout workplaceLayout, directionLayout, themeLayout;
    private GridLayout gridWorkplaceList, gridDirectionList, gridThemeList;
    private CheckboxGenerator workplaceCheckboxGenerator, directionCheckboxGenerator, themeCheckboxGenerator;

    /**
     * Every option shown in each grid, read from the server lists saved in preferences.
     */
    private List<String> fullWorkplaceList, fullDepartmentList, fullThemeList;
    /**
     * Selected titles; endConf overwrites them from the generators, so the values kept from
     * generateCheckboxes only matter until then.
     */
    private List<String> selectedWorkplaceList, selectedDepartmentList, selectedThemeList;

    private SharedPreferences preferences, defaultSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_actus_param);

        mRealm = Realm.getDefaultInstance();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button_white_arrow);

            getSupportActionBar().setTitle(getString(R.string.parameter).toUpperCase()
                    + " - " + getString(R.string.tab_actu).toUpperCase());
        }

        validParam = findViewById(R.id.validParam);
        validParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endConf(v);
            }
        });

        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Records that this screen has been opened at least once; commit writes synchronously,
        // before the rest of onCreate runs.
        if (!preferences.getBoolean(Constants.KEY_ACTU_PARAMS_OPENED, false)){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(Constants.KEY_ACTU_PARAMS_OPENED, true);
            editor.commit();
        }

        fullWorkplaceList = new ArrayList<>();
        fullDepartmentList = new ArrayList<>();
        fullThemeList = new ArrayList<>();

        // When a key is absent the fallback is a one-element set, so each list is non-null and has
        // at least one entry before sorting.
        fullWorkplaceList.addAll(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getStringSet(Constants.KEY_SERVER_WORKPLACES, new HashSet<>(Arrays.asList(""))));
        fullDepartmentList.addAll(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getStringSet(Constants.KEY_SERVER_DEPARTMENTS, new HashSet<>(Arrays.asList(""))));
        fullThemeList.addAll(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getStringSet(Constants.KEY_SERVER_THEME, new HashSet<>(Arrays.asList(""))));

        // Sorted so each grid shows options in the order Constants.sort gives rather than the
        // unordered iteration of a HashSet.
        Constants.sort(fullWorkplaceList);
        Constants.sort(fullDepartmentList);
        Constants.sort(fullThemeList);

        workplaceCodeList = new ArrayList<>();
        departmentCodeList = new ArrayList<>();

        directionLayout = findViewById(R.id.directionLayout);
        gridDirectionList = findViewById(R.id.gridDirectionList);
        imgDirectionArrow = findViewById(R.id.directionArrow);
        // All three generators here get Constants.KEY_NEWS as last argument, which sets them apart
        // from the brand screen's generators built with KEY_BRANDS.
        directionCheckboxGenerator = new CheckboxGenerator(this.gridDirectionList, this.imgDirectionArrow, this, Constants.KEY_NEWS);

        // Builds the grid once at start; the header click below calls the same method again with
        // the same list and keeps its new return value.
        selectedDepartmentList = directionCheckboxGenerator.generateCheckboxes(fullDepartmentList);

        directionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDepartmentList = directionCheckboxGenerator.generateCheckboxes(fullDepartmentList);
            }
        });

        workplaceLayout = findViewById(R.id.workplaceLayout);
        gridWorkplaceList = findViewById(R.id.gridWorkplaceList);
        imgWorkplaceArrow = findViewById(R.id.workplaceArrow);
        workplaceCheckboxGenerator = new CheckboxGenerator(this.gridWorkplaceList, this.imgWorkplaceArrow, this, Constants.KEY_NEWS);

        selectedWorkplaceList = workplaceCheckboxGenerator.generateCheckboxes(fullWorkplaceList);

        workplaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedWorkplaceList = workplaceCheckboxGenerator.generateCheckboxes(fullWorkplaceList);
            }
        });

        themeLayout = findViewById(R.id.themeLayout);
        gridThemeList = findViewById(R.id.gridThemeList);
        imgThemeArrow = findViewById(R.id.themeArrow);
        themeCheckboxGenerator = new CheckboxGenerator(this.gridThemeList, this.imgThemeArrow, this, Constants.KEY_NEWS);

        selectedThemeList = themeCheckboxGenerator.generateCheckboxes(fullThemeList);

        themeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedThemeList = themeCheckboxGenerator.generateCheckboxes(fullThemeList);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with getDefaultInstance in onCreate; Realm instances are reference-counted and
        // each one opened must be closed.
        mRealm.close();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up runs the base handling, then endConf, which saves and finishes; onBackPressed routes
        // here, so Back saves too.
        super.onSupportNavigateUp();
        endConf(null);
        return true;
    }

    @Override
    public void onBackPressed() {
        onSupportNavigateUp();
    }

    public void endConf(View view) {
        SharedPreferences.Editor editor = preferences.edit();

        // Final picks come from the generators at this moment, not from the lists returned by
        // earlier generateCheckboxes calls.
        selectedDepartmentList = directionCheckboxGenerator.getCheckboxSelectedString();
        selectedWorkplaceList = workplaceCheckboxGenerator.getCheckboxSelectedString();
        selectedThemeList = themeCheckboxGenerator.getCheckboxSelectedString();

        List<String> currentSubWorkplaceList = new ArrayList<>();
        // Codes stored so far are read before any new value is written, so the unsubscribe loop
        // below works on the old codes.
        currentSubWorkplaceList.addAll(defaultSharedPreferences.getStringSet(Constants.KEY_LIST_WORKPLACE_CODE, new HashSet<>(Arrays.asList(""))));
        List<String> currentSubDepartmentList = new ArrayList<>();
        currentSubDepartmentList.addAll(defaultSharedPreferences.getStringSet(Constants.KEY_LIST_DEPARTMENT_CODE, new HashSet<>(Arrays.asList(""))));

        // Only title and code are used from these results; their title order does not survive,
        // since the codes end up in HashSets.
        RealmResults<Workplace> workplacesFound = mRealm.where(Workplace.class).sort("title", Sort.ASCENDING).findAll();
        RealmResults<Department> departmentsFound = mRealm.where(Department.class).sort("title", Sort.ASCENDING).findAll();

        // Maps display titles back to codes by exact string match; a selected title with no
        // matching row adds nothing, and departments contribute getShortcode rather than a code.
        for (Workplace workplace: workplacesFound){
            for (String selectedWorkplace : selectedWorkplaceList){
                if (workplace.getTitle().equals(selectedWorkplace)){
                    workplaceCodeList.add(workplace.getCode());
                }
            }
        }
        for (Department department: departmentsFound){
            for (String selectedDepartment : selectedDepartmentList){
                if (department.getTitle().equals(selectedDepartment)){
                    departmentCodeList.add(department.getShortcode());
                }
            }
        }

        boolean isWorkplacesUnchanged = currentSubWorkplaceList.contains(workplaceCodeList) ;
        boolean isDepartmentsUnchanged = currentSubDepartmentList.contains(departmentCodeList);
        // deleteSpaceInList runs only after the title-to-code matching above, so matching used the
        // lists exactly as the generators returned them.
        Constants.deleteSpaceInList(selectedWorkplaceList);
        Constants.deleteSpaceInList(selectedDepartmentList);
        Constants.deleteSpaceInList(selectedThemeList);
        // Saved as sets, so duplicate titles collapse and list order is dropped.
        editor.putStringSet(Constants.KEY_LIST_WORKPLACE, new HashSet<>(selectedWorkplaceList));
        editor.putStringSet(Constants.KEY_LIST_DEPARTMENT, new HashSet<>(selectedDepartmentList));
        editor.putStringSet(Constants.KEY_LIST_THEME_NEWS, new HashSet<>(selectedThemeList));
        // The topic locale is stored upper-cased, the same form used in topic names, for example
        // workplace code W12 with locale fr gives the topic "W12-FR".
        String locale = Utils.getSpecificLiveInLocaleForTopic().toUpperCase();
        editor.putString(Constants.KEY_LOCALE_APP, locale);
        // This first apply saves titles and locale on every path; workplace and department codes
        // are written only inside the branch below.
        editor.apply();

        // When the code sets count as changed, each old workplace topic is dropped, the new codes
        // are stored and topics subscribed with RESULT_OK; otherwise topics are subscribed again
        // and RESULT_CANCELED is returned.
        if (!isWorkplacesUnchanged || !isDepartmentsUnchanged){
            if (!currentSubWorkplaceList.isEmpty()) {
                for (String currentSubWorkplace : currentSubWorkplaceList) {
                    // A failing unsubscribe is logged and the loop moves on to the next stored
                    // code.
                    try {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(currentSubWorkplace + "-" + Utils.getSpecificLiveInLocaleForTopic().toUpperCase());
                    } catch (Exception e){
                        Log.e("FIREBASE ERROR", e.getMessage());
                    }
                }
            }
            editor.putStringSet(Constants.KEY_LIST_WORKPLACE_CODE, new HashSet<>(workplaceCodeList));
            editor.putStringSet(Constants.KEY_LIST_DEPARTMENT_CODE, new HashSet<>(departmentCodeList));
            editor.apply();

            // Runs after apply, which updates the in-memory preferences at once, so any preference
            // read made here already sees the new code sets.
            subscribeToTopics();
            setResult(RESULT_OK, null);
        } else {
            subscribeToTopics();
            setResult(RESULT_CANCELED, null);
        }
        // The transition is set before finish so closing uses the activity_in and activity_out
        // animations.
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        finish();
    }

    /**
     * Drops the topic of each stored workplace code plus the corporate topic for one locale;
     * department codes are not touched. A null locale falls back to the current upper-cased topic
     * locale.
     */
    @Override
    public void unSubScribeToAllTopics(String locale) {
        if (locale == null){
            locale = Utils.getSpecificLiveInLocaleForTopic().toUpperCase();
        }
        List<String> listWorkplacesCode = new ArrayList<>();
        listWorkplacesCode.addAll(PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext()).
                        getStringSet(Constants.KEY_LIST_WORKPLACE_CODE, new HashSet<>(Arrays.asList(""))));
        for (String workplaceInList : listWorkplacesCode) {
            // Skips empty codes so no topic is built from the separator and locale alone, such as
            // "-FR".
            if (!workplaceInList.isEmpty()) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(workplaceInList + "-" + locale);
            }
        }
        FirebaseMessaging.getInstance().unsubscribeFromTopic(Constants.KEY_TOPIC_CORPORATE + "-" + locale);
    }
}
