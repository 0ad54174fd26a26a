/*
 * Shows a web page inside an activity that also has an action bar, an ad banner and a refresh
 * item. The page comes from an intent extra, from saved state, or from a string resource. Two
 * inner clients hook into the WebView: one grants storage quota and answers location prompts, and
 * the other tracks page loads and sends each navigation either to another app or back into the
 * WebView. The shared loading flag and refreshItem tie page events to the menu, so the spinner
 * appears whether the menu is built before or after a load starts. Lifecycle callbacks forward to
 * the ad manager and pause, resume, sync cookies for and destroy the WebView in step with the
 * activity.
 */
package com.valvatec.wwe2k17.devadams;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p>This class is a class used to load web pages into a WebView.</p>
 */
public class Custompage329314 extends SherlockActivity {
    /**
     * Set only once the options menu is built and null before that, so showProgress and
     * hideProgress do nothing until then.
     */
    private MenuItem refreshItem;
    WebView webView;
    /**
     * -1 means no style has been chosen yet; onCreate fills it from ActionBarHelper and onStart
     * reapplies it.
     */
    int styleId = -1;

    /**
     * Static, so one resolver is shared by every instance of this activity.
     */
    private static ActionBarHelper.ThemeResolver themeResolver = new ActionBarHelper.ThemeResolver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.custompage329314);

        // Use the right style for the ActionBar.
        if (styleId == -1) {
            // Looked up only while the field is still unset, so a value already stored is kept.
            styleId = ActionBarHelper.getStyle(this);
        }
        // Set up the action bar.
        ActionBar actionBar = this.getSupportActionBar();
        // When the theme provides no action bar, setup and styling are skipped.
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeResolver.load(this, "classic"));
            ActionBarHelper.applyStyle(this, actionBar, styleId);
        }


        // Must run before the CookieSyncManager.getInstance calls made in onPageFinished, onPause
        // and onResume.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());

        // geolocationEnabled is false here, so this setting keeps the WebView default unless that
        // field changes.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database directory is built from the package name; package a.b gives
        // /data/data/a.b/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Plugin state is set only from API level 8 (Froyo) upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // One flag drives all four zoom and viewport settings, so turning zoom off also stops
        // wide-viewport overview fitting.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);


        // Downloads are handed to an app that can view the URL with the given MIME type; the
        // WebView does not save the file itself.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // When no app claims that URL and type, the bare URL is opened through
                    // UrlUtils instead.
                    UrlUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        String url = "";
        Intent intent = getIntent();

        // check for our custom extra to see if there is a page to launch.
        if (intent != null) {
            // getStringExtra gives null when the extra is absent, and the next check treats null
            // the same as an empty string.
            url = intent.getStringExtra("com.valvatec.wwe2k17.devadams.NAVIGATION_PAGE");
        }

        // if there wasn't a url, restore the saved state or load the main url
        if (url == null || url.equals("")) {
            // Saved state is used only when no page was requested, so an explicit extra always
            // wins over it.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                url = getString(R.string.Custompage329314_webview_content);
                webView.loadUrl(url);
            }
        }
        // otherwise look for an html page to load
        else {
            url = "file:///android_asset/Custompage329314" + url;
            webView.loadUrl(url);
        }

        AdManager.addBanner(this, (LinearLayout) findViewById(R.id.contentLayout), AdSettings.BannerPosition.NONE);


        AnalyticsTracker.start(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView history so that restoreState in onCreate can bring it back when the
        // activity is recreated.
        webView.saveState(outState);
    }

    /**
     * Called from onPageStarted and onCreateOptionsMenu; the null check covers loads that start
     * before the menu exists.
     */
    protected final void showProgress() {
        if (refreshItem != null) {
            // Replace refresh button with an indeterminate progress indicator:
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }

    /**
     * Called from onPageFinished; a null action view shows the plain refresh item again.
     */
    protected final void hideProgress() {
        if (refreshItem != null) {
            // Restore the refresh button:
            refreshItem.setActionView(null);
        }
    }

    private final class ChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page asked for, so a page estimating 5 MB gets a 10 MB
            // quota; the current and total usage are not consulted.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // With the flag off the callback is never invoked, so no location permission is
            // granted.
            if (geolocationEnabled) {
                callback.invoke(origin, true, false);
            }
        }
    }

    private final class PageClient extends WebViewClient {
        /**
         * Holds the last URL this client handled, starting empty; the about:blank branch reloads
         * it.
         */
        String lastUrl = "";

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            // The shared flag is set before the spinner so that a menu built later still sees the
            // load in progress.
            loading = true;
            showProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
            hideProgress();
            // Flushes cookies to storage after every finished page.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // true tells the WebView the URL was dealt with here and must not be loaded by it;
            // false lets it continue.
            boolean returnValue = false;

            if (url != null && !url.equals("")) {

                Uri uri = Uri.parse(url);
                String scheme = null;
                if (uri != null) scheme = uri.getScheme();

                // Special URLs get first chance, but the method returns here only if
                // handleSpecialUrl reports success; otherwise the scheme checks still run.
                if (UrlUtils.isSpecialUrl(url)) {
                    if (UrlUtils.handleSpecialUrl(Custompage329314.this, url)) {
                        return true;
                    }
                }

                if (scheme != null) {
                    // tel links open the dialer with the number filled in rather than placing a
                    // call, and the result is true even without a dialer, so the WebView never
                    // loads the tel URL.
                    if (scheme.equals("tel")) {

                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                        } catch (Exception ex) {
                            // no dialer available
                            Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
                        }

                        return true;
                    } else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {

                        // mailto, geo and market URLs go to whichever app handles ACTION_VIEW; if
                        // none can start, the WebView loads the URL itself.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            view.loadUrl(url);
                        }

                        lastUrl = url;
                        return true;
                    } else if (scheme.equals("vnd.youtube")) {
                        // vnd.youtube URLs follow the same view-or-load fallback as the branch
                        // above.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            view.loadUrl(url);
                        }
                        lastUrl = url;
                        return true;
                    }
                }
            }

            // openExternally is true here, so every URL reaching this point takes this branch, and
            // the three after it are used only if that field changes.
            if (openExternally) {
                try {
                    // Asset pages stay in the WebView; every other URL is offered to other apps
                    // first.
                    if (URLUtil.isAssetUrl(url)) {
                        view.loadUrl(url);
                        lastUrl = url;
                        returnValue = true;
                    } else {
                        try {
                            UrlUtils.openUrl(view.getContext(), url);
                            lastUrl = url;
                            returnValue = true;
                        } catch (ActivityNotFoundException e) {
                            // No app can open the URL, so it is shown in the WebView instead.
                            view.loadUrl(url);
                            lastUrl = url;
                            returnValue = true;
                        }
                    }
                } catch (Exception e) {
                    // Any other failure also falls back to the WebView, so every path through this
                    // branch returns true.
                    view.loadUrl(url);
                    lastUrl = url;
                    returnValue = true;
                }
            } else if (url.equals("file:///android_asset/webkit/")) {
                // let the WebView handle this url itself
                returnValue = false;
            } else if (!url.equals("about:blank")) {

                // if not external, just load requested page in WebView
                view.loadUrl(url);
                lastUrl = url;
                returnValue = true;

            } else {
                // about:blank is replaced by the last URL this client handled.
                view.loadUrl(lastUrl);
                returnValue = true;
            }

            return returnValue;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        // Back first steps through the WebView history; only at its start does the key get default
        // handling, which leads to onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            returnValue = true;
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart(this);
        // Reapplies the style chosen in onCreate each time the activity becomes visible.
        ActionBarHelper.updateStyle(getSupportActionBar(), styleId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdManager.onStop(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // Dialog id 0 is built by DialogFactory, and other ids use the platform default.
            case 0:
                return DialogFactory.create(this);
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // Helper items are added after the XML menu and before refreshItem is looked up.
        ActionBarHelper.addMenuItems(inflater, menu);

        refreshItem = menu.findItem(R.id.refresh);

        // Covers a load that began before the menu existed, when showProgress had a null
        // refreshItem and did nothing.
        if (loading) showProgress();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh is reported handled even when webView is null.
        boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    webView.reload();
                }
                break;
            default:
                // Other items go to ActionBarHelper first, and to the superclass only if the
                // helper declines them.
                returnValue = ActionBarHelper.handleMenuItem(this, item);

                if (!returnValue) {
                    returnValue = super.onOptionsItemSelected(item);
                }
                break;
        }
        return returnValue;
    }

    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();
        // The WebView is paused through reflection after the activity itself; cookie syncing then
        // stops until onResume.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);
        // The WebView is destroyed before super.onDestroy and must not be touched after this.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the WebView before cookie syncing restarts, and the ad manager is told last.
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        AdManager.onResume(this);
    }

    @Override
    public void onBackPressed() {
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Calls a public no-argument WebView method by name. If the running WebView has no such public
     * method, or the call throws, the exception is swallowed and nothing happens.
     */
    private void callWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                // No such method.
            } catch (IllegalAccessException e) {
                // Illegal Access.
            } catch (InvocationTargetException e) {
                // Invocation Target Exception.
            }
        }
    }

    private int lastIndex = -1;
    /**
     * true sends non-asset links to other apps rather than loading them in the WebView.
     */
    private boolean openExternally = true;
    /**
     * Written by PageClient and read by onCreateOptionsMenu; it is true from onPageStarted until
     * onPageFinished.
     */
    private boolean loading = false;
    private boolean geolocationEnabled = false;
    /**
     * Fed to the four zoom and viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;
}
