/*
 * Builds the main screen from three FragmentFactory tabs in a ViewPager linked to a TabLayout, and
 * serves as the FragmentFactoryManager those tabs call back into. The adapter records each tab it
 * creates or restores in mTabs. selectTab, onResume and onNeedToReload reach the tabs only through
 * that array, and only tabs that already have a view. The "fragment_position" extra picks the
 * first tab, and through onNewIntent it also picks the tab when the activity is reused. Pushed
 * alert titles pass from preferences to the tabs through getNotificationAlertTitle and
 * showAlertNotFoundPopup.
 */
package com.torvatia.android.liveinpsa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.torvatia.android.liveinpsa.R;
import com.torvatia.android.liveinpsa.fragments.FragmentFactory;
import com.torvatia.android.liveinpsa.utils.Constants;

/**
 * The main screen: three FragmentFactory tabs (actu, groupe, marques at positions 0, 1 and 2).
 * The "fragment_position" extra selects the tab.
 */
public class MainActivity extends ParentActivity implements FragmentFactory.FragmentFactoryManager {

    /**
     * The order of these string ids fixes each tab's position. The length sizes mTabs, the page
     * count and the offscreen limit.
     */
    private static final int[] TAB_TITLES = {R.string.tab_actu, R.string.tab_groupe, R.string.tab_marques};
    /**
     * An entry stays null until the pager has created or restored that position, so every reader
     * checks for null first.
     */
    private final FragmentFactory[] mTabs = new FragmentFactory[TAB_TITLES.length];
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mViewPager = findViewById(R.id.viewpager);
        // All tabs stay alive, so isActive and onNeedToReload reach each of them.
        mViewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                FragmentFactory tab = new FragmentFactory();
                // isActive compares against this title, so it must come from the same resource as
                // getPageTitle.
                tab.setMtabTitle(getString(TAB_TITLES[position]));
                return tab;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Also gives back the tabs that the fragment manager restored.
                mTabs[position] = (FragmentFactory) super.instantiateItem(container, position);
                return mTabs[position];
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(mViewPager);
        // With no extra, the pager starts on SCREEN_POSITION_0. The listener is added only after
        // this jump, so the jump itself never calls selectTab; the posted runnable covers the
        // first page instead.
        mViewPager.setCurrentItem(getIntent().getIntExtra("fragment_position", Constants.SCREEN_POSITION_0));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Runs after the first layout, once the pager has made the tabs' views.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                selectTab(mViewPager.getCurrentItem());
            }
        });
    }

    private void selectTab(int position) {
        // A tab whose view is not built yet is skipped rather than told it was selected.
        if (mTabs[position] != null && mTabs[position].getView() != null) {
            mTabs[position].onPageSelected();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls see the newest extras.
        setIntent(intent);
        // Without the extra, the current tab stays selected.
        mViewPager.setCurrentItem(intent.getIntExtra("fragment_position", mViewPager.getCurrentItem()));
    }

    /**
     * NewsDetailActivity's push dialog sets KEY_UPDATE_NEWS_LIST: the tabs are reloaded and the
     * one on screen fetches again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Constants.KEY_UPDATE_NEWS_LIST, false)) {
            // The flag is cleared before the loop, so one set of the flag causes exactly one
            // reload pass.
            setNeedToRefreshPref(false);
            for (FragmentFactory tab : mTabs) {
                if (tab != null && tab.getView() != null) {
                    tab.setNeedToReload(true);
                    tab.reloadAsyncIfActive();
                }
            }
        }
    }

    @Override
    public boolean isActive(String tabTitle) {
        // Compares titles, not positions. For example, when the current item is 1, only a tab
        // titled getString(R.string.tab_groupe) counts as active.
        return getString(TAB_TITLES[mViewPager.getCurrentItem()]).equals(tabTitle);
    }

    @Override
    public void onNeedToReload() {
        for (int i = 0; i < mTabs.length; i++) {
            // Only tabs other than the one on screen are flagged; the caller handles its own
            // reload.
            if (i != mViewPager.getCurrentItem() && mTabs[i] != null) {
                mTabs[i].setNeedToReload(true);
            }
        }
    }

    @Override
    public String getNotificationAlertTitle(boolean resetAlertTitle) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String title = prefs.getString(Constants.KEY_NOTIFICATION_ALERT_TITLE, null);
        // The title is read before it is removed, so a caller that passes true gets it once and
        // null on later calls.
        if (resetAlertTitle) {
            prefs.edit().remove(Constants.KEY_NOTIFICATION_ALERT_TITLE).apply();
        }
        return title;
    }

    @Override
    public void showAlertNotFoundPopup(String alertTitle) {
        new AlertDialog.Builder(this)
                .setTitle(alertTitle)
                .setMessage(R.string.alert_not_found)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
