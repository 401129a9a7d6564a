/*
 * Opens MainActivity on its fourth tab and works that page's rows: a switch that toggles a stored
 * notice state, a feedback screen, and two rows that open PrivacyActivity with a WebView. A
 * loopback HTTP server answers the policy request; setUp points App at it before MainActivity is
 * built. Each test sets answer and reads form to see what was sent. Robolectric only records
 * started activities, so tap returns the started Intent and the test builds the next activity from
 * it by hand. openRule then waits until the WebView has loaded either a URL or HTML data.
 */
package com.zaldenex.music.kthree.fragment;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;
import com.zaldenex.music.kthree.App;
import com.zaldenex.music.kthree.MainActivity;
import com.zaldenex.music.kthree.R;
import com.zaldenex.music.kthree.activity.FeedbackActivity;
import com.zaldenex.music.kthree.activity.PrivacyActivity;
import com.zaldenex.music.kthree.ad.TTAdManagerHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;

/**
 * The "我的" tab as a user works it: the personalised-ads switch, feedback, privacy policy (from a
 * local policy server, else the bundled page) and user agreement.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    /**
     * Asset URL the privacy screen loads when the reply gives no usable policy text.
     */
    private static final String BUNDLED_POLICY = "file:///android_asset/privacy_policy.html";
    private HttpServer server;
    private volatile String answer = "";
    /**
     * Raw body of the last policy request; volatile because the server thread writes it and the
     * test thread reads it.
     */
    private volatile String form = "";
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/getPolicy", ex -> {
            // Kept undecoded, so checks on form match the encoded field text.
            form = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            byte[] b = answer.getBytes(UTF_8);
            // Length is the UTF-8 byte count, so the Chinese policy text is framed correctly.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        // Set before MainActivity is built, so every request from these screens reaches this
        // server.
        App.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // A device has a shared storage volume; the files tab asks about it.
        ShadowEnvironment.addExternalDir("sdcard");
        // The whole activity is built once per test, and the tab is selected before each test body
        // runs.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Checks the title first, so a reordered tab list fails here and not in a later lookup.
        assertEquals("我的", tabs.getTabAt(3).getText().toString());
        tabs.getTabAt(3).select();
        idle();
        // The pager follows the tab selection only after the looper is idled.
        assertEquals(3, ((ViewPager2) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void switchFlipsStoredStateIconAndToast() {
        ImageView notice = main.findViewById(R.id.qib_user_notice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // getCreatedFromResId identifies which mipmap the ImageView holds.
        assertEquals(R.mipmap.icon_set_notice_open, shadowOf(notice.getDrawable()).getCreatedFromResId());

        // Each tap flips the stored state, the icon and the toast; two taps bring the state back
        // to where the test began.
        tap(R.id.qib_user_notice);
        assertFalse(TTAdManagerHolder.getNoticeState());
        assertEquals(R.mipmap.icon_set_notice_close, shadowOf(notice.getDrawable()).getCreatedFromResId());
        assertEquals("个性化推荐已关闭", ShadowToast.getTextOfLatestToast());

        tap(R.id.qib_user_notice);
        assertTrue(TTAdManagerHolder.getNoticeState());
        assertEquals(R.mipmap.icon_set_notice_open, shadowOf(notice.getDrawable()).getCreatedFromResId());
        assertEquals("个性化推荐已开启", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackNeedsBothFieldsThenClosesCleared() {
        // The tap only records the Intent, so FeedbackActivity is built from it by hand.
        Intent intent = tap(R.id.feedback);
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        EditText content = feedback.findViewById(R.id.etContent);
        EditText phone = feedback.findViewById(R.id.etphonenum);

        // Each row leaves at least one field empty; every row must show the same tip and keep the
        // screen open.
        String[][] partly = {{"", ""}, {"声音太小", ""}, {"", "13800000000"}};
        for (String[] p : partly) {
            content.setText(p[0]);
            phone.setText(p[1]);
            click(feedback, R.id.btnSubmit);
            assertTrue(tipShows("请先填写意见或者联系方式"));
            assertFalse(feedback.isFinishing());
        }

        content.setText("声音太小");
        phone.setText("13800000000");
        click(feedback, R.id.btnSubmit);
        assertTrue(tipShows("提交成功"));
        // A successful submit clears the content field and then finishes.
        assertEquals("", content.getText().toString());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void policyFromServerIsShown() throws Exception {
        // The policy text arrives HTML-escaped; the assertion below expects &lt;h3&gt; unescaped
        // to <h3>.
        answer = "{\"code\":200,\"obj\":{\"privContent\":\"&lt;h3&gt;隐私政策正文&lt;/h3&gt;\"}}";
        ShadowWebView web = openRule(R.id.layoutPrivacy);
        // form is the message, so a failure prints what was actually sent.
        assertTrue(form, form.contains("umengid=com.zaldenex.music.kthree"));
        // No URL load means the server text was shown through loadDataWithBaseURL, not the bundled
        // page.
        assertNull(web.getLastLoadedUrl());
        assertEquals("<h3>隐私政策正文</h3>", web.getLastLoadDataWithBaseURL().data.trim());
        // The latest dialog has been dismissed once the content is in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void policyFallsBackToBundledPage() throws Exception {
        // Four replies that must all fall back: empty text, no obj, a non-200 code, and a body
        // that is not JSON.
        String[] answers = {
                "{\"code\":200,\"obj\":{\"privContent\":\"\"}}",
                "{\"code\":200}",
                "{\"code\":500,\"obj\":{\"privContent\":\"x\"}}",
                "not json"};
        for (String a : answers) {
            answer = a;
            ShadowWebView web = openRule(R.id.layoutPrivacy);
            assertEquals(a, BUNDLED_POLICY, web.getLastLoadedUrl());
            assertNull(a, web.getLastLoadDataWithBaseURL());
        }
    }

    @Test
    public void userAgreementIsBundledPage() throws Exception {
        // Cleared, so an empty value afterwards shows that this row sent no policy request.
        form = "";
        ShadowWebView web = openRule(R.id.policy);
        assertEquals("file:///android_asset/user_agreement.html", web.getLastLoadedUrl());
        assertEquals("", form);
    }

    /** Taps a row of the settings page and returns the screen it starts, if any. */
    private Intent tap(int id) {
        click(main, id);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Idles after the click, so handlers posted by the click run before the caller checks results.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private ShadowWebView openRule(int row) throws InterruptedException {
        // Both policy rows must open PrivacyActivity; only the Intent's extras differ.
        Intent intent = tap(row);
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        Activity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) privacy.findViewById(R.id.webView));
        // The answer comes on the IO thread, then on the main looper.
        for (int i = 0; i < 250 && web.getLastLoadedUrl() == null && web.getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return web;
    }

    private static boolean tipShows(String text) {
        // Looks only at the most recent dialog, so an earlier tip still on screen is not checked.
        Dialog tip = ShadowDialog.getLatestDialog();
        return tip.isShowing() && hasText(tip.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals text exactly.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
