/*
 * Checks the department checkbox grid of the news settings activity. Server departments and the
 * saved selection come from preferences. The grid shows the departments in the asserted order with
 * the saved one ticked. A click on the header empties the grid and a second click refills it, and
 * the validate button writes the ticked departments back.
 */
package com.torvatia.android.liveinpsa.utils;

import android.view.ViewGroup;
import android.widget.CheckBox;

import com.torvatia.android.liveinpsa.AppTestBase;
import com.torvatia.android.liveinpsa.R;
import com.torvatia.android.liveinpsa.activities.ActusParamActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.torvatia.android.liveinpsa.fragments.FragmentFactoryTest.tap;
import static com.torvatia.android.liveinpsa.utils.Constants.*;
import static org.junit.Assert.assertEquals;

public class CheckboxGeneratorTest extends AppTestBase {

    /**
     * Gives each child's text, prefixed with "+" when ticked, e.g. "+Achats". Every child must be
     * a CheckBox, or the cast throws.
     */
    private static List<String> checked(ViewGroup grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            CheckBox b = (CheckBox) grid.getChildAt(i);
            out.add((b.isChecked() ? "+" : "") + b.getText());
        }
        return out;
    }

    @Test
    public void headerTogglesGridAndSelectionIsKept() throws Exception {
        prefs().edit().putStringSet(KEY_SERVER_DEPARTMENTS, Set.of("Ressources humaines", "Achats", "Marque Peugeot"))
                .putStringSet(KEY_LIST_DEPARTMENT, Set.of("Ressources humaines")).commit();
        ActusParamActivity p = Robolectric.buildActivity(ActusParamActivity.class).setup().get();
        ViewGroup grid = p.findViewById(R.id.gridDirectionList), header = p.findViewById(R.id.directionLayout);
        assertEquals(List.of("Achats", "Marque Peugeot", "+Ressources humaines"), checked(grid));
        tap(p, R.id.gridDirectionList, "Achats");
        // Collapsing leaves no children. Expanding again shows Achats still ticked, so a tick made
        // before the collapse survives it.
        header.performClick();
        assertEquals(0, grid.getChildCount());
        header.performClick();
        assertEquals(List.of("+Achats", "Marque Peugeot", "+Ressources humaines"), checked(grid));
        // Unticking Achats and collapsing and expanding again gives back the starting state.
        tap(p, R.id.gridDirectionList, "Achats");
        header.performClick();
        header.performClick();
        assertEquals(List.of("Achats", "Marque Peugeot", "+Ressources humaines"), checked(grid));
        p.findViewById(R.id.validParam).performClick();
        // Only the department ticked at validation time is saved. Achats, ticked and unticked
        // during the test, is left out.
        assertEquals(Set.of("Ressources humaines"), prefs().getStringSet(KEY_LIST_DEPARTMENT, null));
    }
}
