/*
 * Collects the static steps the pages use for their action bar, holding no state of its own.
 * ThemeResolver finds a theme's background drawable by name, and setupActionBar applies it along
 * with the up arrow. applyStyle and updateStyle set the title and the display options that
 * getStyle reads from resources. addMenuItems inflates the shared menu, and handleMenuItem answers
 * its About item by asking the activity for dialog 0, the About dialog that DialogFactory builds.
 */
package com.valvatec.wwe2k17.devadams;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Styles a page's action bar and adds the app's common menu items to its options menu.
 */
public final class ActionBarHelper {

    private ActionBarHelper() {
    }

    /**
     * Resolves a named theme to the action bar background that the app ships for it, the drawable
     * actionbar_background_NAME.
     */
    public static class ThemeResolver {

        /** Returns null for a theme that has no background, so the bar keeps its own. */
        public Drawable load(Context context, String name) {
            // getIdentifier looks the name up at run time and returns 0 when no such drawable
            // exists; for example, the theme classic resolves to actionbar_background_classic.
            int id = context.getResources().getIdentifier("actionbar_background_" + name,
                    "drawable", context.getPackageName());
            return id == 0 ? null : context.getResources().getDrawable(id);
        }
    }

    /** The action bar's display options, as the app's resources give them. */
    public static int getStyle(Context context) {
        return context.getResources().getInteger(R.integer.actionbar_display_options);
    }

    public static void setupActionBar(ActionBar actionBar, boolean showUp, Drawable background) {
        actionBar.setDisplayHomeAsUpEnabled(showUp);
        if (background != null) {
            actionBar.setBackgroundDrawable(background);
        }
    }

    public static void applyStyle(Activity activity, ActionBar actionBar, int style) {
        actionBar.setTitle(activity.getTitle());
        updateStyle(actionBar, style);
    }

    public static void updateStyle(ActionBar actionBar, int style) {
        // setDisplayOptions(int) replaces the whole flag set rather than adding to it, so a call
        // here undoes any single option changed since, such as an up arrow set alone.
        actionBar.setDisplayOptions(style);
    }

    public static void addMenuItems(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.common_menu, menu);
    }

    /** Shows the About dialog for the About item; false for any other item. */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            // The id 0 is the About dialog that DialogFactory documents.
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
