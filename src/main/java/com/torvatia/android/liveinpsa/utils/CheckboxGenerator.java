/*
 * Builds a two-column grid of checkboxes from a list of strings and toggles it open and shut, with
 * a round arrow image showing the state. Each opening rebuilds the boxes and checks those whose
 * text was selected before or appears in the preference string sets that the constructor's key
 * picks. One list object of selected boxes is shared by the field, the builder and every box
 * listener, so clicks update it in place. Selected texts are read back by box id from the string
 * list of the latest generateCheckboxes call.
 */
package com.torvatia.android.liveinpsa.utils;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.torvatia.android.liveinpsa.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CheckboxGenerator {
    /**
     * Set by every generateCheckboxes call, whether it opens or shuts the grid, and read by
     * getCheckboxSelectedString.
     */
    private List<String> stringCheckboxList;

    public CheckboxGenerator(GridLayout gridlist, CircleImageView view, Context context, String key) {
        this.context = context;
        this.gridList = gridlist;
        this.imgArrow = view;
        this.selectedList = key;
        this.checkBoxes = new ArrayList<>();
    }

    CircleImageView imgArrow;
    private GridLayout gridList;
    private Context context;
    /**
     * True while the grid shows boxes; each generateCheckboxes call flips it.
     */
    private boolean show = false;
    /**
     * Holds only the selected boxes, not every box in the grid, and the same list object is kept
     * across rebuilds.
     */
    private List<CheckBox> checkBoxes;
    /**
     * Key from the constructor that picks which preference sets pre-check boxes; keys other than
     * KEY_NEWS and KEY_BRANDS load none.
     */
    private String selectedList;
    /**
     * Public count of checked boxes, kept by generate and the box listeners; closing the grid does
     * not reset it.
     */
    public int nb = 0;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Rows needed for two columns, rounded up: 5 strings give 2 + 1 = 3 rows, 4 give 2, and an
     * empty list gives 0.
     */
    private int getRowCount(List<String> list) {
        if (list.size() % 2 == 0){
            return list.size() / 2;
        }else {
            return (list.size()/2)+1;
        }
    }

    public List<String> getCheckboxSelectedString(){
        List<String> listSelect = new ArrayList<>();

        // Checkbox ids are their index in stringCheckboxList
        for(CheckBox checkBox :checkBoxes){
            listSelect.add(stringCheckboxList.get(checkBox.getId()));
        }
        return listSelect;
    }

    public List<String> generateCheckboxes(List<String> list) {
        this.stringCheckboxList = list;
        if (show) {
            // Closing drops the boxes from the grid but keeps checkBoxes, so the next opening can
            // re-check them by text.
            gridList.removeAllViews();
            imgArrow.setImageResource(R.drawable.arrow_drop_right);
            imgArrow.setCircleBackgroundColor(Color.WHITE);
            show = false;

        } else {
            // The current selection is passed in so that new boxes with matching text come back
            // checked. Those boxes replace the earlier ones in that same list.
            checkBoxes = generate(checkBoxes,list);
            imgArrow.setImageResource(R.drawable.arrow_drop_down);
            imgArrow.setCircleBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
            show = true;
        }

        // Returned on both paths, so closing also reports the selection made while the grid was
        // open.
        return getCheckboxSelectedString();
    }

    private List<CheckBox> generate(List<CheckBox> checkBoxesList, List<String> theList) {

        this.gridList.setColumnCount(2);
        this.gridList.setRowCount(getRowCount(theList));

        // nb counts the boxes checked below, and the listeners then adjust it.
        nb = 0;
        // Copied before the clear, because the clear empties the same list that the loop below
        // checks by text for the old selection.
        List<CheckBox> kept = new ArrayList<>(checkBoxesList);
        checkBoxesList.clear();
        int i = 0;

        List<String> newsWorkplace = new ArrayList<>();
        List<String> newsDepartment = new ArrayList<>();
        List<String> brandList = new ArrayList<>();
        List<String> brandTheme = new ArrayList<>();
        List<String> newsTheme = new ArrayList<>();

        switch (selectedList){
            case Constants.KEY_NEWS:
                newsWorkplace.addAll(PreferenceManager.getDefaultSharedPreferences(context).getStringSet(Constants.KEY_LIST_WORKPLACE, new HashSet<String>()));
                newsDepartment.addAll(PreferenceManager.getDefaultSharedPreferences(context).getStringSet(Constants.KEY_LIST_DEPARTMENT, new HashSet<String>()));
                newsTheme.addAll(PreferenceManager.getDefaultSharedPreferences(context).getStringSet(Constants.KEY_LIST_THEME_NEWS, new HashSet<String>()));
                break;
            case Constants.KEY_BRANDS:
                brandList.addAll(PreferenceManager.getDefaultSharedPreferences(context).getStringSet(Constants.KEY_LIST_BRANDS, new HashSet<String>()));
                brandTheme.addAll(PreferenceManager.getDefaultSharedPreferences(context).getStringSet(Constants.KEY_LIST_THEME_BRANDS, new HashSet<String>()));
                break;

        }

        for (String theString : theList) {
            CheckBox checkBox = new AppCompatCheckBox(context);

            checkBox.setId(i);
            ++i;
            // With horizontal scrolling the text stays on one line and is cut with an ellipsis at
            // its end.
            checkBox.setEllipsize(TextUtils.TruncateAt.END);
            checkBox.setHorizontallyScrolling(true);
            checkBox.setText(theString);
            checkBox.setTextColor(Color.WHITE);

            // Matching is by text, so a string that moved to another index in the new list still
            // comes back checked.
            if (checkBoxesContains(kept, checkBox) || newsWorkplace.contains(checkBox.getText()) || newsDepartment.contains(checkBox.getText()) || brandList.contains(checkBox.getText()) || brandTheme.contains(checkBox.getText()) || newsTheme.contains(checkBox.getText())) {
                // This runs before the listener is attached, so pre-checked boxes are counted
                // here.
                checkBox.setChecked(true);
                checkBoxesList.add(checkBox);
                nb++;
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        nb++;

                        // The listener holds the shared list, so it changes what
                        // getCheckboxSelectedString reads; the contains test keeps a box from
                        // being added twice.
                        if (!checkBoxesList.contains(checkBox))
                            checkBoxesList.add(checkBox);

                    } else {
                        nb--;
                        removeCheckBox(checkBoxesList, checkBox);

                    }
                }
            });


            // Width 0 with a column weight of 1 makes the two columns split the grid width equally
            // instead of sizing to their text.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            GridLayout.Spec columnSpec = GridLayout.spec(GridLayout.UNDEFINED,1f);
            params.columnSpec = columnSpec;
            params.width = 0;
            checkBox.setLayoutParams(params);

            this.gridList.addView(checkBox);
        }
        return checkBoxesList;
    }

    private boolean checkBoxesContains(List<CheckBox> list, CheckBox checkBox) {
        for (CheckBox c : list) {
            if (c.getText().equals(checkBox.getText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first box whose text matches; the break right after the remove stops the
     * for-each from advancing its iterator over a changed list, which would throw
     * ConcurrentModificationException.
     */
    private void removeCheckBox(List<CheckBox> list, CheckBox checkBox) {
        int position = 0;
        for (CheckBox c : list) {
            if (c.getText().equals(checkBox.getText())) {
                list.remove(position);
                break;
            }
            position = position + 1;
        }
    }

}
