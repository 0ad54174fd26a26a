/*
 * Gives the tests one way to build a page activity through Robolectric, reach its WebView by the
 * webView1 id, and name its first bundled page: the asset root, then the class's simple name, then
 * /index.html.
 */
package com.valvatec.wwe2k17.devadams;

import android.content.Intent;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the page activities as the tests need them. */
final class Pages {

    /** One activity of each form of the code. */
    static final Class<?>[] FORMS = {Custompage329311.class, Custompage329314.class};

    private Pages() {
    }

    @SuppressWarnings("unchecked")
    static ActivityController<SherlockActivity> build(Class<?> page, Intent intent) {
        // The cast is not checked here, so a page class that is not a SherlockActivity only fails
        // later, once the activity is used.
        return Robolectric.buildActivity((Class<SherlockActivity>) page, intent);
    }

    static SherlockActivity open(Class<?> page) {
        // setup runs create, start, post-create, resume and visible, so the first page has been
        // requested before open returns.
        return build(page, null).setup().get();
    }

    static WebView webView(SherlockActivity activity) {
        return (WebView) activity.findViewById(R.id.webView1);
    }

    static String firstPage(Class<?> page) {
        return "file:///android_asset/" + page.getSimpleName() + "/index.html";
    }
}
