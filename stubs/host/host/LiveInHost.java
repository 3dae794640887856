/*
 * Host of the README's start command, standing in for a device: it starts the stand-in API
 * server on the sample data, points the client at it, runs the application class and the
 * launcher activity under Robolectric as a launcher would, through the splash screen to the main
 * screen, and prints each tab's title and rows. It asserts nothing in the app's place.
 */
package host;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import apistub.ApiStubServer;
import com.torvatia.android.liveinpsa.R;
import com.torvatia.android.liveinpsa.activities.MainActivity;
import com.torvatia.android.liveinpsa.activities.SplashScreenActivity;
import com.torvatia.android.liveinpsa.fragments.FragmentFactory;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class LiveInHost {

    public static void main(String[] args) throws Exception {
        ApiStubServer server = ApiStubServer.start(Paths.get(args.length > 0 ? args[0] : "stubs/sample-data.json"));
        System.setProperty("liveinapi.baseUrl", server.baseUrl());
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the main looper, with real time passing for the pool threads, until done holds. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {
        @Test
        public void launch() throws Exception {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
            Intent[] next = new Intent[1];
            runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
            if (next[0] == null) {
                System.out.println("The splash screen did not open the main screen.");
                return;
            }
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
            ViewPager pager = main.findViewById(R.id.viewpager);
            TabLayout tabs = main.findViewById(R.id.tabs);
            for (int t = 0; t < tabs.getTabCount(); t++) {
                pager.setCurrentItem(t);
                String title = String.valueOf(tabs.getTabAt(t).getText());
                FragmentFactory tab = null;
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    if (f instanceof FragmentFactory && title.equals(((FragmentFactory) f).getMtabTitle())) {
                        tab = (FragmentFactory) f;
                    }
                }
                SwipeRefreshLayout refresh = tab.getView().findViewById(R.id.swipeRefreshLayout);
                runUntil(() -> !refresh.isRefreshing());
                System.out.println("== " + title);
                RecyclerView list = tab.getView().findViewById(R.id.news_recycler_view);
                RecyclerView.Adapter adapter = list.getAdapter();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                    adapter.bindViewHolder(holder, i);
                    System.out.println("  " + rowText(holder.itemView));
                }
            }
        }

        private static String rowText(View row) {
            TextView news = row.findViewById(R.id.text_news_title);
            TextView alert = row.findViewById(R.id.text_alert_workplace_title);
            if (alert != null) {
                return "alerte: " + alert.getText();
            }
            return news != null ? "actu: " + news.getText() : "[paramètres]";
        }
    }
}
