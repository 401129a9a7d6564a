/*
 * Runs LauncherActivity against an HTTP server on a loopback port whose JSON reply each test
 * picks, then checks the static ad settings the launch leaves in AdConfig and AdActivity. setUp
 * starts the server, points App at it before any activity is built, and resets the static fields
 * the assertions read. Each test calls launch one or more times. The server records every request
 * body in keys, so a test can check which key was asked for. Stored ids and flags carry over from
 * one launch to the next within a test, so later checks can depend on what an earlier launch
 * stored.
 */
package com.zaldenex.music.kthree.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zaldenex.music.kthree.App;
import com.zaldenex.music.kthree.MainActivity;
import com.zaldenex.music.kthree.R;
import com.zaldenex.music.kthree.ad.AdActivity;
import com.zaldenex.music.kthree.ad.AdConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Launch job against a local config server: the answer sets AdConfig / AdActivity values by the
 * launcher's rules, then MainActivity is started.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherConfigTest {

    /**
     * Bound to port 0 in setUp and stopped with no delay in tearDown.
     */
    private HttpServer server;
    /**
     * Decoded request bodies, one per config request, in arrival order; a CopyOnWriteArrayList
     * because the server's handler thread adds while the test thread reads.
     */
    private final List<String> keys = new CopyOnWriteArrayList<>();
    /**
     * Reply for the next request; volatile because the test thread writes it and the server thread
     * reads it.
     */
    private volatile String answer = "";
    private String channel;
    /**
     * True when the build's channel resource is one of the two literals tested in setUp; it flips
     * the expected adDisable in the closeAd 1 and 0 cases.
     */
    private boolean closeAdDecides;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, which getAddress() reads back when the base URL is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/queryConfigByKey", ex -> {
            // The body is form-encoded, so it is URL-decoded before it is stored; the first launch
            // is expected to send exactly key=<package name>.
            keys.add(URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), UTF_8), "UTF-8"));
            byte[] b = answer.getBytes(UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            // The length is the UTF-8 byte count, not the character count, so non-ASCII replies
            // are framed correctly.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        // Must run before any launch so the app's requests reach this server.
        App.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // Known starting values, so assertions such as AdDelay staying 0 do not depend on what
        // another test left in these statics.
        AdConfig.adDisable = false;
        AdConfig.vacation = 0;
        AdActivity.AdDelay = 0;
        channel = RuntimeEnvironment.getApplication().getString(R.string.channel);
        closeAdDecides = "huawei".equals(channel) || "vivo".equals(channel);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** {"code":c,"closeAd":close,"vacation":v,"obj":{k:v,...}}, later keys override earlier ones. */
    private static String cfg(int code, int closeAd, int vacation, String... kv) {
        // LinkedHashMap keeps insertion order; a repeated key replaces the earlier value. Gson's
        // default toJson drops map entries whose value is null, so a null in the case tables
        // leaves that key out of obj. An odd number of kv arguments throws
        // ArrayIndexOutOfBoundsException.
        java.util.Map<String, String> obj = new java.util.LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) obj.put(kv[i], kv[i + 1]);
        return "{\"code\":" + code + ",\"closeAd\":" + closeAd + ",\"vacation\":" + vacation
                + ",\"obj\":" + new com.google.gson.Gson().toJson(obj) + "}";
    }

    /** Serves json to one launch and waits (OkHttp thread, then main looper incl. 500 ms delay) for MainActivity. */
    private void launch(String json) throws InterruptedException {
        answer = json;
        // setup() runs create, start and resume, which sends the config request.
        LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Up to 500 rounds: each advances the main looper clock by 100 ms and sleeps 10 ms of real
        // time so the background request can finish. That is about 50 s of looper time and at
        // least 5 s of real time before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) {
                assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
                assertTrue(a.isFinishing());
                return;
            }
            Thread.sleep(10);
        }
        fail("MainActivity not started");
    }

    @Test
    public void launchReadsConfigStoresIdsAndOpensMain() throws Exception {
        // Values map onto the getters below in key order: the first value is the app id, then the
        // splash, video, banner and 600x150 banner ids, with one id value not asserted. The
        // minutes value 2 gives AdDelay 2*60*1000 = 120000 ms.
        launch(cfg(200, 0, 3, "appName", "5001", "huawei", "887001", "vivo", "945002", "xiaomi", "945003",
                "oppo", "945004", "three", "945005", "baidu", "2", "status", "1"));
        // No app id is stored yet, so the key sent is the package name.
        assertEquals(List.of("key=com.zaldenex.music.kthree"), keys);
        assertEquals("5001", AdConfig.getAdAppId());
        assertEquals("887001", AdConfig.getSplashCodeId());
        assertEquals("945002", AdConfig.getVideoCodeId());
        assertEquals("945004", AdConfig.getBannerCodeId());
        assertEquals("945005", AdConfig.getBannerCodeId_600x150());
        assertEquals(false, AdConfig.adDisable);
        assertEquals(3, AdConfig.vacation);
        assertEquals(2 * 60 * 1000, AdActivity.AdDelay);
        assertTrue(com.bytedance.sdk.openadsdk.TTAdSdk.isInitSuccess());

        // The stored app id makes the next launch ask with it (initAdConfig).
        launch(cfg(200, 0, 1, "huawei", "887009"));
        // Index 1 is the second launch's request, which now uses the stored app id.
        assertEquals("key=5001", keys.get(1));
        // The new splash id 887009 is not applied and the first launch's 887001 remains, while
        // vacation still follows the reply.
        assertEquals("887001", AdConfig.getSplashCodeId());
        assertEquals(1, AdConfig.vacation);
    }

    @Test
    public void closeAdAndChannelDecideAdDisable() throws Exception {
        // Rows are closeAd, the value put under the key named by channel, and the expected
        // adDisable; a null value omits that key. With closeAd -1 the channel value alone decides:
        // 1.1 gives true and 1.0 gives false. With closeAd 1 or 0 the result follows
        // closeAdDecides: if it is true, closeAd 1 gives true and closeAd 0 gives false.
        String[][] cases = { // closeAd, channel value, expected adDisable
                {"-1", "1.1", "true"}, {"-1", "1.0", "false"},
                {"1", null, "" + closeAdDecides}, {"0", "1.1", "" + !closeAdDecides}};
        for (String[] c : cases) {
            // Every reply carries a splash id, so the no-splash rule checked at the end does not
            // decide these cases.
            launch(cfg(200, Integer.parseInt(c[0]), 0, "huawei", "887", channel, c[1]));
            assertEquals(c[0] + "/" + c[1], Boolean.parseBoolean(c[2]), AdConfig.adDisable);
        }
        // initAdConfig: status "0" with a "1.1" channel value disables before the closeAd rules.
        AdConfig.setAdAppId("5001");
        // Status 0 with 1.1 gives true although closeAd is 0; status 0 with 1.0 and closeAd -1
        // gives false.
        launch(cfg(200, 0, 0, "status", "0", channel, "1.1", "huawei", "887"));
        assertEquals(true, AdConfig.adDisable);
        launch(cfg(200, -1, 0, "status", "0", channel, "1.0", "huawei", "887"));
        assertEquals(false, AdConfig.adDisable);
        // No splash id at all: ads off whatever the config says.
        AdConfig.setAdAppId(null);
        AdConfig.setSplashCodeId(null);
        // Both stored ids are cleared and the reply has no splash key, so adDisable is true, even
        // though closeAd -1 with 1.0 gave false above.
        launch(cfg(200, -1, 0, channel, "1.0"));
        assertEquals(true, AdConfig.adDisable);
    }

    @Test
    public void vacationFromBodyThenStatusThenMeizu() throws Exception {
        // Rows are the status value, the second key's value and the expected vacation; a null
        // omits the key. Status 0 alone gives 0. The second key, when present, gives its own value
        // (1, 2). Status 1 keeps the body's 3.
        String[][] cases = { // status, meizu, expected vacation (body says 3)
                {"0", null, "0"}, {"0", "1", "1"}, {null, "2", "2"}, {"1", "5", "3"}};
        // The second pass repeats the table with an app id stored, so the requests take the
        // initAdConfig path.
        for (int pass = 0; pass < 2; pass++) { // queryAdMethod, then initAdConfig
            for (String[] c : cases) {
                launch(cfg(200, 0, 3, "huawei", "887", "status", c[0], "meizu", c[1]));
                assertEquals(pass + ":" + c[0] + "/" + c[1], Integer.parseInt(c[2]), AdConfig.vacation);
            }
            AdConfig.setAdAppId("5001");
        }
        assertEquals("key=5001", keys.get(keys.size() - 1));
    }

    @Test
    public void baiduMinutesSetDelayAndBadNumberLeavesIt() throws Exception {
        // 3 minutes gives 3*60*1000 = 180000 ms; "3m" and the empty string do not parse, and the
        // earlier 180000 stays.
        launch(cfg(200, 0, 0, "huawei", "887", "baidu", "3"));
        assertEquals(180000, AdActivity.AdDelay);
        launch(cfg(200, 0, 0, "huawei", "887", "baidu", "3m"));
        assertEquals(180000, AdActivity.AdDelay);
        launch(cfg(200, 0, 0, "huawei", "887", "baidu", ""));
        assertEquals(180000, AdActivity.AdDelay);
    }

    @Test
    public void non200OrNoObjDecidesByCloseAdAlone() throws Exception {
        // Ids stored beforehand show that a non-200 reply does not overwrite them.
        AdConfig.setSplashCodeId("887");
        AdConfig.setVideoCodeId("v1");
        // Code 500 with closeAd 1: only adDisable changes, while vacation and AdDelay keep the 0
        // from setUp.
        launch(cfg(500, 1, 2, "huawei", "999", "vivo", "v2", "meizu", "1", "baidu", "9"));
        assertEquals(true, AdConfig.adDisable);
        assertEquals("887", AdConfig.getSplashCodeId());
        assertEquals("v1", AdConfig.getVideoCodeId());
        assertEquals(0, AdConfig.vacation);
        assertEquals(0, AdActivity.AdDelay);
        // With no obj at all, closeAd 0 clears adDisable, and a 200 reply without obj still
        // decides by closeAd alone.
        launch("{\"code\":500,\"closeAd\":0}");
        assertEquals(false, AdConfig.adDisable);
        launch("{\"code\":200,\"closeAd\":1}");
        assertEquals(true, AdConfig.adDisable);
    }
}
