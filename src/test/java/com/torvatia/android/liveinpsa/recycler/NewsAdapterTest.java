/*
 * Exercises the news list adapter under Robolectric by storing a workplace, news and alerts,
 * opening the first tab offline and reading what the adapter reports. It checks the view type at
 * each position and the row labels from rows(tab). It also checks which news or alert guid a tap
 * on a row sends to the detail activity. The store, open, list and rows helpers come from the test
 * base and the static import of FragmentFactoryTest, so the label strings follow their format.
 */
package com.torvatia.android.liveinpsa.recycler;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torvatia.android.liveinpsa.AppTestBase;
import com.torvatia.android.liveinpsa.R;
import com.torvatia.android.liveinpsa.fragments.FragmentFactory;
import com.torvatia.liveinapi.model.Alert;
import com.torvatia.liveinapi.model.News;
import com.torvatia.liveinapi.model.Workplace;

import io.realm.Realm;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.parceler.Parcels;

import static com.torvatia.android.liveinpsa.fragments.FragmentFactoryTest.*;
import static com.torvatia.android.liveinpsa.utils.Constants.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewsAdapterTest extends AppTestBase {

    /**
     * Guid and title are both "a" plus i. The publication date is i hours before now, so a0 is the
     * newest and a2 is two hours older. The long literal keeps i * 3600000 from overflowing int
     * for large i.
     */
    private static Alert alert(int i, String workplace) {
        Alert a = new Alert();
        a.setGuid("a" + i);
        a.setTitle("a" + i);
        a.setWorkplace(workplace);
        a.setPublicationDate(new Date(System.currentTimeMillis() - i * 3600000L));
        return a;
    }

    /** What the detail screen gets when the row at pos is tapped. */
    private static String tapRow(RecyclerView list, int pos) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so pos must
        // be on screen or this throws. getNextStartedActivity removes the intent it returns, so
        // each tap is read only once. The news key is unwrapped first, and the alert key is read
        // only when that gives null.
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        Intent i = shadowOf(main.get()).getNextStartedActivity();
        Object o = Parcels.unwrap(i.getBundleExtra("bundle").getParcelable(KEY_NEWS_DETAIL));
        return o != null ? ((News) o).getGuid() : ((Alert) Parcels.unwrap(i.getBundleExtra("bundle").getParcelable(KEY_ALERT_DETAIL))).getGuid();
    }

    /**
     * One tab is reused for 0, 1 and 3 alerts. stored carries over between passes, so the 1 to 3
     * step adds only a1 and a2, with workplaces "PSY" and "All". Three alerts are stored in the
     * last pass, yet only two alert rows are asserted.
     */
    @Test
    public void positionsAndViewTypesWithNoneOneAndThreeAlerts() throws Exception {
        Workplace w = new Workplace();
        w.setCode("PSY");
        w.setTitle("Poissy");
        News slider = news("n1", "PSY", "Poissy", 1);
        slider.setFlag_slider(true);
        store(w, slider, news("n2", "PSY", "Poissy", 2));
        // commit writes the chosen workplace code synchronously, so the tab opened on the next
        // line already reads it.
        prefs().edit().putStringSet(KEY_LIST_WORKPLACE_CODE, Set.of("PSY")).commit();
        FragmentFactory tab = open(offline(), 0);
        String[] workplaces = {"All", "PSY", "All"};
        int stored = 0;
        for (int alerts : new int[]{0, 1, 3}) {
            for (; stored < alerts; stored++) {
                store(alert(stored, workplaces[stored]));
            }
            // The tab is marked for reload before list(tab), so the adapter is rebuilt with the
            // alerts stored in this pass.
            tab.setNeedToReload(true);
            RecyclerView list = list(tab);
            // Gives the view type for every position from 0 to getItemCount() - 1, in order.
            List<Integer> types = IntStream.range(0, list.getAdapter().getItemCount()).map(list.getAdapter()::getItemViewType).boxed().collect(Collectors.toList());
            List<String> rows = rows(tab);
            // The last row is tapped in every pass and always opens n2.
            String last = tapRow(list, rows.size() - 1);
            if (alerts == 0) {
                assertEquals(List.of(3, 5, 0), types);
                assertEquals(List.of("*", "n1", "n2"), rows);
            } else if (alerts == 1) {
                assertEquals(List.of(1, 3, 5, 0), types);
                assertEquals(List.of("!a0", "*", "n1", "n2"), rows);
            } else {
                assertEquals(List.of(1, 2, 3, 5, 0), types);
                assertEquals(List.of("!a0", "!a1", "*", "n1", "n2"), rows);
                // With three alerts, position 1 is the second alert row and opens a1. Position 3
                // is the row just after "*" and opens the slider news n1.
                assertEquals("a1", tapRow(list, 1));
                assertEquals("n1", tapRow(list, 3));
            }
            assertEquals("n2", last);
        }
    }

    @Test
    public void adapterWithRealmContextAndCallbackTakesTheTabTitle() throws Exception {
        FragmentFactory tab = open(offline(), 0);
        NewsAdapter adapter = new NewsAdapter(Realm.getDefaultInstance(), main.get(), tab);
        RecyclerView list = list(tab);
        list.setAdapter(adapter);
        assertEquals(List.of("*"), rows(tab));
    }

    @Test
    public void alertOfAnUnknownWorkplaceShowsAsCorporate() throws Exception {
        store(alert(0, "XYZ"));
        FragmentFactory tab = open(offline(), 0);
        TextView type = list(tab).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_alert_workplace_type);
        assertEquals("CORPORATE", type.getText().toString());
    }
}
