/*
 * Drives the API tasks against a server that answers with errors or cannot be reached, and checks
 * what each task returns. The news task gives a response carrying a code and an error but no data.
 * The alerts task gives null, and the workplace, department and brand tasks call their listener
 * with null. The base URL comes from the "liveinapi.baseUrl" system property, set in each test
 * before the tasks run.
 */
package com.torvatia.liveinapi.tasks;

import android.app.Activity;

import com.torvatia.android.liveinpsa.AppTestBase;
import com.torvatia.liveinapi.model.Alert;
import com.torvatia.liveinapi.model.AlertRequest;
import com.torvatia.liveinapi.model.Brand;
import com.torvatia.liveinapi.model.Department;
import com.torvatia.liveinapi.model.NewsRequest;
import com.torvatia.liveinapi.model.NewsResponse;
import com.torvatia.liveinapi.model.Theme;
import com.torvatia.liveinapi.model.Workplace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TaskErrorsTest extends AppTestBase {

    /** Records what each task hands its listener. */
    public static class Host extends Activity implements OnTaskComplete {
        final Map<String, Object> got = new HashMap<>();

        public void onBrandsTaskCompleted(List<Brand> brands) {
            got.put("brands", brands);
        }

        public void onDepartementTaskCompleted(List<Department> departments) {
            got.put("departments", departments);
        }

        public void onWorkplaceTaskCompleted(List<Workplace> workplaces) {
            got.put("workplaces", workplaces);
        }

        public void onThemesTaskCompleted(List<Theme> themes) {
        }
    }

    private static NewsResponse news(String language) throws Exception {
        List<String> all = Collections.singletonList("All");
        // A 10-second bound on get makes a hanging task fail with a TimeoutException instead of
        // blocking the test.
        return new GetNewsTask().execute(new NewsRequest("MDPI", language, "2000-01-01", all, all)).get(10, TimeUnit.SECONDS);
    }

    private static List<Alert> alerts(String language) throws Exception {
        return new GetAlertsTask().execute(new AlertRequest("MDPI", language, Arrays.asList("All", "PSY"), "2000-01-01"))
                .get(10, TimeUnit.SECONDS);
    }

    /**
     * The three tasks finish asynchronously. runUntil pumps until all three keys are present, and
     * the assertTrue fails if that never happens. The values are then compared to three nulls,
     * which holds whatever order the HashMap gives.
     */
    private static void assertListenersGetNull() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        new GetWorkplacesTask(host).execute();
        new GetDepartmentsTask(host).execute();
        new GetBrandsTask(host).execute();
        assertTrue(runUntil(() -> host.got.size() == 3));
        assertEquals(Collections.nCopies(3, null), new ArrayList<>(host.got.values()));
    }

    @Test
    public void errorStatusReachesErrorBranches() throws Exception {
        // With a null language the server answers 400, and the response keeps the code and error
        // while its data is null. The same null language makes the alerts task return null.
        NewsResponse response = news(null);
        assertEquals(400, response.getCode());
        assertNotNull(response.getError());
        assertNull(response.getData());
        assertNull(alerts(null));
        // The base URL now points at a path under the server that serves nothing, so the listener
        // tasks take their error branch.
        System.setProperty("liveinapi.baseUrl", server.baseUrl() + "missing/");
        assertListenersGetNull();
    }

    @Test
    public void unreachableServerGivesNull() throws Exception {
        // Nothing answers at this address, so both request tasks give null instead of a response
        // and every listener receives null.
        System.setProperty("liveinapi.baseUrl", "http://127.0.0.1:9/api/v2/");
        assertNull(news("fr-FR"));
        assertNull(alerts("fr-FR"));
        assertListenersGetNull();
    }
}
