/*
 * Checks start-up against a local HTTP server that answers every config request with status 500.
 * launch steps LauncherActivity's main looper until it starts another activity, then builds that
 * intent as MainActivity and idles it. The test counts the server hits and the main screen's tabs.
 */
package com.zaldenex.music.kthree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;
import com.zaldenex.music.kthree.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The launcher, with no config from the server, tries three times, then opens the four-tab main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Starts LauncherActivity as the manifest does and returns the activity it opens. */
    static MainActivity launch() throws InterruptedException {
        // Host set-up: a device always has shared storage; Robolectric has none until one is added.
        ShadowEnvironment.addExternalDir("sdcard");
        // Same action and category that a launcher icon tap sends.
        Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, start).setup().get();
        Intent next = null;
        // Up to 300 rounds of a 20 ms real sleep plus 100 ms of looper time, so network replies
        // from other threads can arrive and delayed posts fire. The loop stops at the first
        // started intent.
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(launcher).getNextStartedActivity();
        }
        assertNotNull("LauncherActivity opened nothing", next);
        // Robolectric only records the start, so the recorded intent is replayed into a fresh
        // MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void threeFailedTriesThenMainWithFourTabs() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        // Port 0 makes the system pick a free port, which is read back through getAddress for the
        // base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/queryConfigByKey", ex -> {
            tries.incrementAndGet();
            // A length of -1 sends no body, so every request ends as a 500 failure.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        try {
            // Set before launch, so the launcher's requests reach this server.
            App.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            TabLayout tabs = launch().findViewById(R.id.tabLayout);
            assertEquals(3, tries.get());
            assertEquals(4, tabs.getTabCount());
        } finally {
            server.stop(0);
        }
    }
}
