/*
 * Runs as a command-line program that starts one page activity inside Robolectric and prints its
 * class, action bar title and first loaded URL. main stores its two arguments in system
 * properties, runs the start test through JUnitCore, prints each failure's trace, and exits with 0
 * on success or 1 otherwise. start builds a launcher intent and picks either the named activity or
 * the first one the package manager lists. It then adds the navigation extra under both keys and
 * sets the activity up through Pages.
 */
package com.valvatec.wwe2k17.devadams;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts a page as Android's launcher would, with Robolectric as the host, and prints what its
 * screen holds. Arguments: a page activity's name (else the manifest's first launcher activity)
 * and a NAVIGATION_PAGE value. It is the start command, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        // The test runs in Robolectric's own class loader: the arguments reach it as properties.
        System.setProperty("launcher.page", args.length > 0 ? args[0] : "");
        // An absent argument is stored as an empty string, which start reads as no choice.
        System.setProperty("launcher.navigation", args.length > 1 ? args[1] : "");
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String page = System.getProperty("launcher.page");
        String navigation = System.getProperty("launcher.navigation");
        // The page argument is a simple class name in the app's package: Custompage329314 becomes
        // the package name, a dot, then Custompage329314.
        if (!page.isEmpty()) {
            page = app.getPackageName() + "." + page;
        } else {
            // get(0) throws when the package declares no launcher activity, which fails the run
            // with exit code 1.
            ResolveInfo first = app.getPackageManager()
                    .queryIntentActivities(intent.setPackage(app.getPackageName()), 0).get(0);
            page = first.activityInfo.name;
        }
        // Naming the component makes the intent point at the chosen class, whichever way it was
        // picked.
        intent.setClassName(app, page);
        if (!navigation.isEmpty()) {
            // The two forms of the page read the extra under different keys.
            intent.putExtra("com.valvatec.wwe2k17.studio.NAVIGATION_PAGE", navigation);
            intent.putExtra("com.valvatec.wwe2k17.devadams.NAVIGATION_PAGE", navigation);
        }
        // Class.forName throws for a name that is not in the app, which also fails the run.
        SherlockActivity activity = Pages.build(Class.forName(page), intent).setup().get();
        System.out.println("page: " + page);
        System.out.println("title: " + activity.getSupportActionBar().getTitle());
        System.out.println("url: " + shadowOf(Pages.webView(activity)).getLastLoadedUrl());
    }
}
