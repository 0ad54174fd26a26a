/*
 * Drives each page form's link handling by handing URLs to the WebView's client as a click would,
 * then checks which intent was started and what the WebView loaded. noApps switches Robolectric to
 * throwing when no activity resolves an intent. Each test therefore sees the app-present path
 * first, then the fallback, and switches back before the next form. Downloads, the Back key with
 * WebView history, and the chrome client's database quota and geolocation answers are covered too.
 */
package com.valvatec.wwe2k17.devadams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageLinksTest {

    /** Clicks a link in the page as the WebView hands it to its client. */
    private static boolean click(SherlockActivity activity, String url) {
        WebView webView = Pages.webView(activity);
        // Every link test expects true: the client handles each link itself, including loading it
        // into the WebView on the fallback path.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static String loaded(SherlockActivity activity) {
        // getLastLoadedUrl reflects only loadUrl calls, so it stays at the first page while a link
        // goes to another app.
        return shadowOf(Pages.webView(activity)).getLastLoadedUrl();
    }

    /** Asserts that the link started an app with the given action and URI, and nothing else. */
    private static void assertStarted(SherlockActivity activity, String action, String uri) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(uri, started.getDataString());
        // The second call must be null, because a link may start exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** With true, starting an activity that nothing resolves throws, as on a device. */
    private static void noApps(boolean none) {
        // By default Robolectric accepts any started intent whether or not something resolves it;
        // checkActivities(true) makes an unresolved one throw ActivityNotFoundException.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(none);
    }

    @Test
    public void telOpensTheDialerElseToastsAndLoadsNothing() {
        for (Class<?> page : Pages.FORMS) {
            SherlockActivity activity = Pages.open(page);
            assertTrue(click(activity, "tel:5550100"));
            // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
            assertStarted(activity, Intent.ACTION_DIAL, "tel:5550100");

            noApps(true);
            assertTrue(click(activity, "tel:5550100"));
            // With no dialer the page shows the dialer_not_available toast and, unlike other
            // links, does not load the tel link, so the first page stays.
            assertEquals(activity.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
            assertEquals(Pages.firstPage(page), loaded(activity));
            // Resetting here lets the next form's first click find an app again.
            noApps(false);
        }
    }

    /**
     * On both forms, each link opens an app for the given URI (the link itself when null) and the
     * page stays; with no app, the page loads the link.
     */
    private static void assertOpensAnAppElseLoads(String uri, String... links) {
        for (Class<?> page : Pages.FORMS) {
            SherlockActivity activity = Pages.open(page);
            for (String link : links) {
                assertTrue(click(activity, link));
                // A null uri means the started intent must carry the link unchanged; the YouTube
                // test instead passes the vnd.youtube form that the links are turned into.
                assertStarted(activity, Intent.ACTION_VIEW, uri == null ? link : uri);
                assertEquals(Pages.firstPage(page), loaded(activity));
            }
            noApps(true);
            for (String link : links) {
                assertTrue(click(activity, link));
                // With nothing to take the link, the WebView loads it itself, so the last loaded
                // URL becomes the link.
                assertEquals(link, loaded(activity));
            }
            noApps(false);
        }
    }

    @Test
    public void appLinksOpenTheirAppElseLoadInThePage() {
        // Each of these schemes goes to its own app, and a link already in vnd.youtube form is
        // passed on as it is.
        assertOpensAnAppElseLoads(null, "mailto:me@example.com", "geo:0,0?q=London",
                "market://details?id=x", "vnd.youtube:abc123");
    }

    @Test
    public void bundledLinkLoadsInThePage() {
        for (Class<?> page : Pages.FORMS) {
            SherlockActivity activity = Pages.open(page);
            // A link under the page's own asset folder stays in the WebView and starts nothing,
            // even with apps present.
            String subPage = "file:///android_asset/" + page.getSimpleName() + "/page2.html";
            assertTrue(click(activity, subPage));
            assertEquals(subPage, loaded(activity));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void otherLinksOpenTheBrowserElseLoadInThePage() {
        // A YouTube link that is no video goes to the browser like any other.
        assertOpensAnAppElseLoads(null, "https://example.com/news", "https://www.youtube.com/channel/x");
    }

    @Test
    public void youTubeVideoOpensInTheYouTubeAppElseGoesOnAsALink() {
        // The watch form with its v parameter and the short form both come out as the same
        // vnd.youtube id; with no app at all they load in the page.
        assertOpensAnAppElseLoads("vnd.youtube:abc123",
                "https://www.youtube.com/watch?v=abc123", "https://youtu.be/abc123");
    }

    @Test
    public void downloadOpensInAnAppForItsTypeElseInTheBrowser() throws Exception {
        String file = "https://example.com/guide.pdf";
        for (Class<?> page : Pages.FORMS) {
            SherlockActivity activity = Pages.open(page);
            // The first attempt asks for an app by both the link and its MIME type, here
            // application/pdf.
            shadowOf(Pages.webView(activity)).getDownloadListener()
                    .onDownloadStart(file, "agent", "", "application/pdf", 1000);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(file, started.getDataString());
            assertEquals("application/pdf", started.getType());

            // Only a browser is there: it takes the link without its type.
            noApps(true);
            // Unresolved intents now throw, so a fake browser registered only for https view
            // intents lets the untyped retry succeed while the typed intent still fails.
            ComponentName browser = new ComponentName("browser", "browser.Browser");
            IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
            links.addCategory(Intent.CATEGORY_DEFAULT);
            links.addDataScheme("https");
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, links);
            shadowOf(Pages.webView(activity)).getDownloadListener()
                    .onDownloadStart(file, "agent", "", "application/pdf", 1000);
            started = shadowOf(activity).getNextStartedActivity();
            assertEquals(file, started.getDataString());
            // The missing type on the retry shows that the page dropped the MIME type after the
            // typed intent found no app.
            assertNull(started.getType());
            noApps(false);
        }
    }

    @Test
    public void backStepsThroughTheHistoryThenLeavesThePage() {
        for (Class<?> page : Pages.FORMS) {
            SherlockActivity activity = Pages.open(page);
            WebView webView = Pages.webView(activity);
            // The two entries make the sub-page current, with the first page behind it.
            shadowOf(webView).pushEntryToHistory(Pages.firstPage(page));
            shadowOf(webView).pushEntryToHistory("file:///android_asset/" + page.getSimpleName() + "/page2.html");

            // The first Back steps back in the WebView history instead of closing the activity.
            pressBack(activity);
            assertEquals(Pages.firstPage(page), webView.getUrl());
            assertFalse(activity.isFinishing());

            pressBack(activity);
            // With no history left, Back falls through to the activity and finishes it.
            assertTrue(activity.isFinishing());
        }
    }

    private static void pressBack(SherlockActivity activity) {
        // Sending both events mirrors a real key press, since Android may handle Back on the down
        // event or on the matching up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void databaseQuotaIsDoubledAndGeolocationStaysUnanswered() {
        for (Class<?> page : Pages.FORMS) {
            SherlockActivity activity = Pages.open(page);
            android.webkit.WebChromeClient chrome = shadowOf(Pages.webView(activity)).getWebChromeClient();
            long[] quota = {0};
            // With an estimated size of 5,000,000 the callback must receive 10,000,000, double the
            // estimate; the current quota of 1000 is not what gets doubled.
            chrome.onExceededDatabaseQuota("file:///android_asset/", "db", 1000, 5_000_000, 0,
                    newQuota -> quota[0] = newQuota);
            assertEquals(10_000_000, quota[0]);

            boolean[] answered = {false};
            chrome.onGeolocationPermissionsShowPrompt("https://example.com",
                    (origin, allow, retain) -> answered[0] = true);
            // The geolocation callback is never invoked, so the page neither grants nor refuses
            // location.
            assertFalse(answered[0]);
        }
    }
}
