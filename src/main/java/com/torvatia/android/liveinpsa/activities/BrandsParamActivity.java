/*
 * Lets the user pick brands and themes from lists stored in default preferences and saves those
 * picks. onCreate marks the screen as opened, loads and sorts both server lists and builds a
 * checkbox grid for each through a CheckboxGenerator, regenerated when its header is tapped. The
 * validate button, Up and Back all call endConf, which reads the final picks from the generators
 * and stores them as string sets. Validate then finishes this screen, while Up and Back open
 * MainActivity on the brands fragment.
 */
package com.torvatia.android.liveinpsa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.torvatia.android.liveinpsa.R;
import com.torvatia.android.liveinpsa.utils.CheckboxGenerator;
import com.torvatia.android.liveinpsa.utils.Constants;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class BrandsParamActivity extends AppCompatActivity {

    private Button validParam;

    /**
     * Sent to MainActivity under the "fragment_position" extra when leaving through Up or Back.
     */
    private static final int FRAGMENT_POSITION = 2;

    private CircleImageView imgBrandsArrow, imgThemeArrow;
    private RelativeLayout brandsLayout, themeLayout;
    private GridLayout gridBrandList, gridThemeList;
    private CheckboxGenerator brandCheckboxGenerator, themeCheckboxGenerator;

    private List<String> fullBrandList, fullThemeList;
    private List<String> selectedBrandsList, selectedThemeList;

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_brands_param);

        preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Flags that this screen has been opened; it is set once, with a synchronous commit.
        if (!preferences.getBoolean(Constants.KEY_BRANDS_PARAMS_OPENED, false)){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(Constants.KEY_BRANDS_PARAMS_OPENED, true);
            editor.commit();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button_white_arrow);

            getSupportActionBar().setTitle(getString(R.string.parameter).toUpperCase()
                    + " - " + getString(R.string.tab_marques).toUpperCase());
        }

        // Placeholders only; the generateCheckboxes calls below replace both lists.
        selectedBrandsList = new ArrayList<>();
        selectedThemeList = new ArrayList<>();

        fullThemeList = new ArrayList<>();
        fullBrandList = new ArrayList<>();

        // A missing key falls back to a one-element set, so both lists are non-null before
        // sorting.
        fullThemeList.addAll(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getStringSet(Constants.KEY_SERVER_THEME, new HashSet<>(Arrays.asList(""))));
        fullBrandList.addAll(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getStringSet(Constants.KEY_SERVER_BRANDS, new HashSet<>(Arrays.asList(""))));

        Constants.sort(fullThemeList);
        Constants.sort(fullBrandList);

        brandsLayout = findViewById(R.id.brandsLayout);
        gridBrandList = findViewById(R.id.gridBrandList);
        imgBrandsArrow = findViewById(R.id.brandsArrow);
        // Both generators here take Constants.KEY_BRANDS as last argument, where the news screen
        // passes KEY_NEWS.
        brandCheckboxGenerator = new CheckboxGenerator(this.gridBrandList, this.imgBrandsArrow, this, Constants.KEY_BRANDS);

        // Builds the grid once at start; the header click repeats the call with the same list and
        // keeps its return value.
        selectedBrandsList = brandCheckboxGenerator.generateCheckboxes(fullBrandList);

        brandsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedBrandsList = brandCheckboxGenerator.generateCheckboxes(fullBrandList);
            }
        });

        themeLayout = findViewById(R.id.themeLayout);
        gridThemeList = findViewById(R.id.gridThemeList);
        imgThemeArrow = findViewById(R.id.themeArrow);
        themeCheckboxGenerator = new CheckboxGenerator(this.gridThemeList, this.imgThemeArrow, this, Constants.KEY_BRANDS);

        selectedThemeList = themeCheckboxGenerator.generateCheckboxes(fullThemeList);

        themeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedThemeList = themeCheckboxGenerator.generateCheckboxes(fullThemeList);
            }
        });
        
        // The button passes fromUpButton false, so endConf finishes this activity with the custom
        // animation.
        validParam = findViewById(R.id.validParam);
        validParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endConf(v, false);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up, and Back through onBackPressed, reach endConf with fromUpButton true, so the picks
        // are saved before MainActivity is started.
        super.onSupportNavigateUp();
        endConf(null, true);
        return true;
    }

    @Override
    public void onBackPressed() {
        onSupportNavigateUp();
    }

    /**
     * Always returns RESULT_OK. With fromUpButton true it opens MainActivity at FRAGMENT_POSITION,
     * and this method does not call finish() itself.
     */
    public void endConf(View view, boolean fromUpButton) {

        // Picks are read from the generators at this moment, and deleteSpaceInList runs on them
        // before they are saved.
        selectedBrandsList = brandCheckboxGenerator.getCheckboxSelectedString();
        selectedThemeList = themeCheckboxGenerator.getCheckboxSelectedString();
        Constants.deleteSpaceInList(selectedBrandsList);
        Constants.deleteSpaceInList(selectedThemeList);


        SharedPreferences.Editor editor = preferences.edit();
        // Stored as sets, so duplicate entries collapse and order is lost; no topic subscription
        // changes on this screen.
        editor.putStringSet(Constants.KEY_LIST_BRANDS, new HashSet<>(selectedBrandsList));
        editor.putStringSet(Constants.KEY_LIST_THEME_BRANDS, new HashSet<>(selectedThemeList));

        editor.apply();

        setResult(
                RESULT_OK,
                null);

        // Validate closes with the activity_in and activity_out animation; the other path starts
        // MainActivity at fragment position 2 instead.
        if (!fromUpButton) {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            finish();
        } else {
            Intent intent = new Intent(BrandsParamActivity.this, MainActivity.class);
            intent.putExtra("fragment_position", FRAGMENT_POSITION);
            startActivity(intent);
        }
    }
}
