/*
 * Checks how the page activities start and recover. Each of the four activities loads index.html
 * from an asset folder named after its class, and each form opens the sub-page named by its own
 * NAVIGATION_PAGE extra key. A recreated activity must bring back its WebView history, and the
 * saved instance state must hold the view hierarchy.
 */
package com.valvatec.wwe2k17.devadams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PageStartTest {

    @Test
    public void eachPageOpensItsFirstBundledPage() throws Exception {
        // Unlike the other tests, this one covers four activities, beyond the two forms in
        // Pages.FORMS.
        Class<?>[] pages = {Custompage329311.class, Custompage329313.class,
                Custompage329314.class, Custompage329315.class};
        for (Class<?> page : pages) {
            SherlockActivity activity = Pages.open(page);
            assertEquals(Pages.firstPage(page), shadowOf(Pages.webView(activity)).getLastLoadedUrl());
            // Opening the asset proves the file really ships, since getLastLoadedUrl only records
            // the string passed to loadUrl.
            assertNotNull(activity.getAssets().open(page.getSimpleName() + "/index.html"));
        }
    }

    @Test
    public void eachFormOpensTheSubPageItsExtraNames() throws Exception {
        String[] keys = {"com.valvatec.wwe2k17.studio.NAVIGATION_PAGE",
                "com.valvatec.wwe2k17.devadams.NAVIGATION_PAGE"};
        // keys[i] pairs with FORMS[i]: the first form reads the studio key and the second the
        // devadams key, so the order of both arrays matters.
        for (int i = 0; i < keys.length; i++) {
            Class<?> page = Pages.FORMS[i];
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), page)
                    .putExtra(keys[i], "/page2.html");
            SherlockActivity activity = Pages.build(page, intent).setup().get();
            assertEquals("file:///android_asset/" + page.getSimpleName() + "/page2.html",
                    shadowOf(Pages.webView(activity)).getLastLoadedUrl());
            assertNotNull(activity.getAssets().open(page.getSimpleName() + "/page2.html"));
        }
    }

    @Test
    public void historyComesBackOnRecreation() {
        for (Class<?> page : Pages.FORMS) {
            ActivityController<SherlockActivity> controller = Pages.build(page, null).setup();
            WebView webView = Pages.webView(controller.get());
            String subPage = "file:///android_asset/" + page.getSimpleName() + "/page2.html";
            // The WebView keeps the history of what it loaded; Robolectric's is filled by hand.
            shadowOf(webView).pushEntryToHistory(Pages.firstPage(page));
            shadowOf(webView).pushEntryToHistory(subPage);

            // recreate saves the instance state, destroys the activity and builds a new one from
            // that state, so the new WebView must come back on the sub-page with the first page
            // still behind it.
            webView = Pages.webView(controller.recreate().get());
            assertEquals(subPage, webView.getUrl());
            webView.goBack();
            assertEquals(Pages.firstPage(page), webView.getUrl());
        }
    }

    @Test
    public void windowStateIsSavedWithTheHistory() {
        for (Class<?> page : Pages.FORMS) {
            Bundle state = new Bundle();
            Pages.build(page, null).setup().saveInstanceState(state);
            // The class name serves as the assertion message so that a failure names the form;
            // android:viewHierarchyState is the key Activity uses for the saved view hierarchy.
            assertTrue(page.getSimpleName(), state.containsKey("android:viewHierarchyState"));
        }
    }
}
