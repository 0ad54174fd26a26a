/*
 * Checks, on one activity of each page form, that the refresh item reloads the WebView and turns
 * into a progress bar while a page loads, and that About opens the About dialog. It also checks
 * that the bar carries the activity title, the classic theme background and the expected display
 * options, and that those options are restored after a stop and restart. Every test loops over
 * Pages.FORMS, so both forms face the same assertions.
 */
package com.valvatec.wwe2k17.devadams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActionBarTest {

    /** The refresh item as the action bar shows it, once the posted menu is built. */
    private static View refreshItem(SherlockActivity activity) {
        // Idling the main looper runs the posted work that builds or rebuilds the menu; without it
        // the view found would be stale or missing.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getWindow().getDecorView().findViewById(R.id.refresh);
    }

    @Test
    public void refreshReloadsThePage() {
        for (Class<?> page : Pages.FORMS) {
            SherlockActivity activity = Pages.open(page);
            assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
            // Exactly one reload proves the click reached the WebView once and nothing else
            // reloaded during setup.
            assertEquals(1, shadowOf(Pages.webView(activity)).getReloadInvocations());
        }
    }

    @Test
    public void refreshItemShowsProgressWhileAPageLoads() {
        for (Class<?> page : Pages.FORMS) {
            SherlockActivity activity = Pages.open(page);
            WebView webView = Pages.webView(activity);
            WebViewClient client = shadowOf(webView).getWebViewClient();
            // The item is a plain view until a page starts, a ProgressBar after onPageStarted, and
            // a plain view again after onPageFinished.
            assertFalse(refreshItem(activity) instanceof ProgressBar);
            client.onPageStarted(webView, Pages.firstPage(page), null);
            assertTrue(refreshItem(activity) instanceof ProgressBar);
            client.onPageFinished(webView, Pages.firstPage(page));
            assertFalse(refreshItem(activity) instanceof ProgressBar);

            // A page that starts loading before the menu is built shows progress once it is.
            ActivityController<SherlockActivity> controller = Pages.build(page, null).create();
            webView = Pages.webView(controller.get());
            shadowOf(webView).getWebViewClient().onPageStarted(webView, Pages.firstPage(page), null);
            assertTrue(refreshItem(controller.start().resume().visible().get()) instanceof ProgressBar);
        }
    }

    @Test
    public void aboutShowsTheAboutDialog() {
        for (Class<?> page : Pages.FORMS) {
            SherlockActivity activity = Pages.open(page);
            // The home item is not handled, so clicking it returns false and must open no dialog.
            assertFalse(shadowOf(activity).clickMenuItem(android.R.id.home));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Dev Adams", shadowOf(dialog).getTitle().toString());
            // The message is about_message filled with the package's version name, as
            // DialogFactory builds it.
            assertEquals("Version 1.0", shadowOf(dialog).getMessage().toString());
            dialog.dismiss();
            // Resetting clears the latest dialog so that the next form's assertNull starts from
            // nothing.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void actionBarShowsTitleClassicBackgroundAndStyleAgainAfterOnStart() {
        for (Class<?> page : Pages.FORMS) {
            ActivityController<SherlockActivity> controller = Pages.build(page, null).setup();
            SherlockActivity activity = controller.get();
            ActionBar bar = activity.getSupportActionBar();
            assertEquals(activity.getTitle(), bar.getTitle());
            // substring(10) drops the first ten characters of the class name, so Custompage329311
            // yields the title Page 329311.
            assertEquals("Page " + page.getSimpleName().substring(10), bar.getTitle().toString());
            int style = ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE;
            assertEquals(style, bar.getDisplayOptions());

            View container = activity.getWindow().getDecorView().findViewById(
                    activity.getResources().getIdentifier("action_bar_container", "id", "android"));
            // The background is read by reflection from the container's mBackground field; its
            // creating resource id shows which drawable was set.
            Drawable background = ReflectionHelpers.getField(container, "mBackground");
            assertEquals(R.drawable.actionbar_background_classic, shadowOf(background).getCreatedFromResId());

            // Changing the options by hand and then cycling pause, stop and restart shows that the
            // page sets its style again when it starts, not only when it is created.
            bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            controller.pause().stop().restart();
            assertEquals(style, bar.getDisplayOptions());
        }
    }
}
