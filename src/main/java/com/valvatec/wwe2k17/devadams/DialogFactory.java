/*
 * Builds the About dialog, whose message fills the version name of the installed package into the
 * about_message string.
 */
package com.valvatec.wwe2k17.devadams;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

/**
 * Builds the pages' dialogs: dialog 0 is the About dialog.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static Dialog create(Activity activity) {
        String version;
        try {
            version = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.about_message, version))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
