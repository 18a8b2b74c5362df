package jp.co.cyvolor.evsupport_eu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyvolor.evsupport_eu.models.EVService;
import jp.evvitor.android.AlphaTracker;
import jp.evvitor.evsmart.model.EVNick;
import jp.evvitor.evsmart.model.EVServiceBase;

/** Help, information notice and notification list web views, their stand-in pages and page commands. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Tests save a nick, preferences and flags through process-wide singletons, so resetting them
     * after each test keeps one test's state out of the next.
     */
    @After
    public void tearDown() {
        ProcessReset.singletons();
    }

    /** The page the web view would load, fetched from the stand-in; returns the evsmart:// commands it sends. */
    private static List<String> pageCommands(String url) throws Exception {
        String page;
        // Try-with-resources closes the stream even when reading throws, and the exception then
        // fails the test.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("evsmart://[^'\"]+").matcher(page);
        while (m.find()) out.add(m.group());
        return out;
    }

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        // setClass points the caller's intent at the class within the application. setup() then
        // runs the activity through create, start and resume, so the WebView has already issued
        // its first load when this returns.
        return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    private static boolean alert(WebView web, String message) {
        // Delivers the message as if the page had called alert() at the last loaded URL. The
        // JsResult listener does nothing because no test reads the confirm or cancel. The result
        // is true only if the client handled the alert.
        return shadowOf(web).getWebChromeClient().onJsAlert(web, shadowOf(web).getLastLoadedUrl(), message, new JsResult(r -> { }));
    }

    private static SharedPreferences prefs() {
        // Same preference store the activities read and write, so tests can preset a value and
        // read back what a page command stored.
        return EVServiceBase.getInstance().getSharedPreferences();
    }

    @Test
    public void helpPageGetStartLinkSavesFlagAndCloses() throws Exception {
        EVHelpActivity help = start(EVHelpActivity.class, new Intent());
        // The help WebView has no id and is the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        Uri uri = Uri.parse(url);
        assertEquals("/static/html/help/help.php", uri.getPath());
        assertEquals(EVService.getInstance().getLangConfig(), uri.getQueryParameter("lang"));
        String link = pageCommands(url).get(0);
        assertTrue(link, link.contains("/get-start/"));
        // Checked false first, so the true after the link can only have come from that link.
        assertFalse(EVServiceBase.getInstance().getHelpWasDisplayedAfterInitialLaunch());

        // True means the client consumed the link instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertTrue(EVServiceBase.getInstance().getHelpWasDisplayedAfterInitialLaunch());
        assertTrue(help.isFinishing());
    }

    @Test
    public void informationNoticeShownBySizeAlertAndOkSavesFlag() throws Exception {
        EVInformationActivity info = start(EVInformationActivity.class, new Intent());
        WebView web = info.findViewById(R.id.information_web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("/app/mmc/pushnotice", Uri.parse(url).getPath());
        // The notice stays hidden until the page reports its size through an alert.
        assertEquals(View.GONE, web.getVisibility());
        List<String> commands = pageCommands(url);
        // findFirst().get() throws if the page lacks the command, which fails the test.
        String size = commands.stream().filter(c -> c.contains("view_size")).findFirst().get();
        String ok = commands.stream().filter(c -> c.contains("push_notice_ok")).findFirst().get();

        assertTrue(alert(web, size));
        assertEquals(View.VISIBLE, web.getVisibility());
        // The expected width is 320 dp in pixels, so at density 1.5 it is 480. The delta of 1
        // absorbs rounding.
        assertEquals(Math.round(320 * info.getResources().getDisplayMetrics().density), web.getLayoutParams().width, 1);
        // Back is held (task moved back) until the notice is confirmed.
        assertTrue(info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(info.isFinishing());

        // Links on the server stay in the view; others open in an external app.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        // A link to another host returns true, and the activity sends it to an ACTION_VIEW
        // activity instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/"));
        assertEquals("https://www.example.org/", shadowOf(info).getNextStartedActivity().getDataString());

        assertTrue(alert(web, ok));
        assertTrue(EVService.isDisplayMmcInformationDisplayFlg());
        assertTrue(info.isFinishing());
    }

    @Test
    public void notificationListLoadsUsersListAndStoresUnreadCount() throws Exception {
        // A preset 5 makes the stored value afterwards come from the page's command, not from an
        // empty store.
        prefs().edit().putInt("unreadCount", 5).commit();
        EVNotificationWebViewActivity list = start(EVNotificationWebViewActivity.class, new Intent());
        WebView web = list.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // Not logged in (nick id 0): the language is the only parameter.
        assertEquals(EVService.getInfolistUriString() + "?lang=" + EVService.getInstance().getLangConfig(), url);
        // With no nick, the x-mmcuser header is left out.
        assertFalse(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("x-mmcuser"));
        String count = pageCommands(url).get(0);
        assertTrue(count, count.contains("/unread_count/"));

        assertTrue(alert(web, count));
        // The count is the path part after the last slash, so .../unread_count/3 must be stored as
        // 3.
        assertEquals(Integer.parseInt(count.substring(count.lastIndexOf('/') + 1)), prefs().getInt("unreadCount", -1));

        shadowOf(list).clickMenuItem(R.id.action_refresh);
        // Refresh reloads the current page once rather than loading a new URL.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // The tracker is booted first so the track command has somewhere to record its hit; &cd
        // holds the screen name of the newest hit.
        EVTracker.boot(list);
        alert(web, "evsmart://track/screen/infolist");
        List<Map<String, String>> hits = AlphaTracker.tracker.getHits();
        assertEquals("infolist", hits.get(hits.size() - 1).get("&cd"));
        alert(web, "evsmart://toast/Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        String back = EVService.getInfolistUriString() + "?info=1";
        // go_back_url gives Back a URL to load instead of closing the screen, which is why the
        // activity is still open afterwards.
        alert(web, "evsmart://go_back_url/" + back);
        assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(back, shadowOf(web).getLastLoadedUrl());
        assertFalse(list.isFinishing());
        // This command finishes the activity directly.
        alert(web, "evsmart://back_to_prev_activity");
        assertTrue(list.isFinishing());
    }

    @Test
    public void notificationUrlExtraRules() {
        // Saving nick 102 makes an extra with mmc_user_id=102 count as this user's own list.
        EVNick.save(102, 0, null);
        String mine = EVService.getInfolistUriString() + "?mmc_user_id=102&info=0";
        EVNotificationWebViewActivity list = start(EVNotificationWebViewActivity.class, new Intent().putExtra("url", mine));
        WebView web = list.findViewById(R.id.webView);
        assertEquals(mine, shadowOf(web).getLastLoadedUrl());
        assertEquals("102", shadowOf(web).getLastAdditionalHttpHeaders().get("x-mmcuser"));
        // The url extra is removed once used, so a recreated activity does not reload it.
        assertFalse(list.getIntent().hasExtra("url"));

        // A url extra for a foreign host is opened with ACTION_VIEW, and the list activity
        // finishes.
        EVNotificationWebViewActivity other = start(EVNotificationWebViewActivity.class, new Intent().putExtra("url", "https://www.example.org/x"));
        Intent view = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.org/x", view.getDataString());
        assertTrue(other.isFinishing());

        // The second class of that name: the user's list on the server, also for a foreign url extra.
        jp.evvitor.evsmart.EVNotificationWebViewActivity copy = start(jp.evvitor.evsmart.EVNotificationWebViewActivity.class,
                new Intent().putExtra("url", "https://www.example.org/x"));
        // The expected URL is built from the server and the saved nick id followed by lang, and
        // the foreign extra does not appear in it.
        assertEquals(EVService.getInstance().getServer() + "/app/mmc/infolist?mmc_user_id=102&lang=" + EVService.getInstance().getLangConfig(),
                shadowOf((WebView) copy.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
