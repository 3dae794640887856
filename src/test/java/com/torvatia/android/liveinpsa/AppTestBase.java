/*
 * Starts one ApiStubServer per test class from stubs/sample-data.json. Before each test, it writes
 * the server's URL into the "liveinapi.baseUrl" property that ApiConfig.getBaseUrl reads. It also
 * offers the app's default preferences and a polling helper for work that ends on other threads.
 */
package com.torvatia.android.liveinpsa;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import apistub.ApiStubServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Runs each test under Robolectric with the stand-in API server on the sample data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiStubServer.start(Paths.get("stubs/sample-data.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointClientAtServer() {
        // Set again before every test so that a test which restarts the server passes the new URL
        // on to the next test.
        System.setProperty("liveinapi.baseUrl", server.baseUrl());
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper, with real time passing for pool threads, until done holds (10 s at most). */
    protected static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds, each advancing looper time by 100 ms and sleeping 20 ms of real
        // time, which comes to about 10 s of real waiting.
        for (int i = 0; i < 500; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return false;
    }
}
