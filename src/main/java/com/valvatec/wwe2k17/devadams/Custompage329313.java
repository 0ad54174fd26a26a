/*
 * Shows one bundled web page in a WebView inside an activity with an action bar, and passes links
 * to other apps or the system browser. onCreate sets the action bar style, WebView settings and
 * clients, a download handler, an ad banner and analytics. It then picks the page in this order:
 * the launching intent's navigation extra, then saved WebView state, then the default content
 * string. PageClient routes clicked URLs by scheme and sets loadingInProgress, which drives the
 * progress spinner on the refresh item. Lifecycle callbacks pass pause, resume, start, stop and
 * destroy on to ads, the WebView and cookie syncing.
 */
package com.valvatec.wwe2k17.devadams;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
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
 * Activity hosting the WebView from R.layout.custompage329313; the inner ChromeClient and
 * PageClient classes use this activity's fields directly.
 */
public class Custompage329313 extends SherlockActivity {

    /**
     * Static, so all instances of this activity share one resolver for loading the "classic"
     * theme.
     */
    private static ActionBarHelper.ThemeResolver themeResolver = new ActionBarHelper.ThemeResolver();

    /**
     * Set in onCreate and used by the later lifecycle methods; onDestroy and onSaveInstanceState
     * use it without a null check and depend on onCreate having run.
     */
    WebView webView;
	/**
	 * Stays null until onCreateOptionsMenu, which is why the progress helpers check it first.
	 */
	private MenuItem refreshItem;

    // controls
    int styleId = -1;
    
    private int savedIndex = -1;

    /**
     * Selects the final branch of shouldOverrideUrlLoading: true hands non-asset URLs to another
     * app, false keeps them in this WebView.
     */
    private boolean useExternalHandler = true;
	/**
	 * Written by PageClient on page start and finish, and read when the menu is built so a load
	 * already running still gets its spinner.
	 */
	private boolean loadingInProgress = false;
	/**
	 * Controls both the WebView geolocation setting and whether ChromeClient grants location
	 * prompts.
	 */
	private boolean geolocationAllowed = false;
	/**
	 * One flag sets all four zoom and viewport options in onCreate.
	 */
	private boolean zoomEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls that follow.
        setContentView(R.layout.custompage329313);

        // initialize the style
        if (styleId == -1) {
        	// -1 marks the style as not yet looked up.
        	styleId = ActionBarHelper.getStyle(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeResolver.load(this, "classic"));
	        ActionBarHelper.applyStyle(this, actionBar, styleId);
        }

        // Creates the CookieSyncManager singleton later fetched with getInstance in onResume,
        // onPause and onPageFinished.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationAllowed) {
			webView.getSettings().setGeolocationEnabled(true);        	
        }
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
		// The path comes from the package name; package "a.b" gives "/data/data/a.b/databases/".
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
		// setPluginState exists from API level 8 (Froyo), hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// zoom settings & behavior
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are offered to a viewing app with the server's MIME type, and UrlUtils opens
        // the URL when no activity matches.
        webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.setDataAndType(Uri.parse(url), mimetype);

				// if the click intent cannot be launched, then use the external
				// browser as a fall back
				try {
					startActivity(viewIntent);
				} catch (ActivityNotFoundException actnfe) {
					// The fallback opens the URL even when no app handles that MIME type.
					UrlUtils.openUrl(webView.getContext(), url);
				}
			}
		});

		// getStringExtra may return null when the extra is missing, hence the null test below.
		String navValue = "";
		Intent intent = getIntent();
		if (intent != null) {
			navValue = intent.getStringExtra("com.valvatec.wwe2k17.studio.NAVIGATION_PAGE");
		}

		if (navValue != null && !navValue.equals("")) {
			String path = "file:///android_asset/Custompage329313"
					+ navValue;
			webView.loadUrl(path);
		} else if (savedInstanceState != null) {
	        // Restores the history saved by onSaveInstanceState, but only when no navigation extra
	        // is present.
	        webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Custompage329313_webview_content));
		}

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        // Places the ad banner in the content layout, passing BannerPosition.NONE.
        AdManager.addBanner(this, layout, AdSettings.BannerPosition.NONE);

        AnalyticsTracker.start(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The WebView history is added to the same bundle after the base state, for restoreState
		// in onCreate.
		super.onSaveInstanceState(outState);
		// Save the state of the WebView
		webView.saveState(outState);
	}

	/**
	 * Replaces the refresh icon with the indeterminate progress layout; a no-op until the menu
	 * exists.
	 */
	protected final void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	protected final void hideProgress() {
		if (refreshItem != null) {
			// A null action view brings back the plain refresh icon.
			refreshItem.setActionView(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first, and only reaches the default handling once the
		// history is exhausted.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onStart(this);
		// Reapplies the style on every start, using styleId set in onCreate.
		ActionBarHelper.updateStyle(getSupportActionBar(), styleId);
	}

	@Override
	protected void onStop() {
		super.onStop();

		AdManager.onStop(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		// Dialog id 0 is built by DialogFactory.create; other ids go to the base class.
		case 0:
			// Only dialog id 0 is built here; other ids use the base class.
			dialog = DialogFactory.create(this);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Adds nothing beyond the base behaviour.
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

        // ActionBarHelper appends its items after the web view menu is inflated.
        ActionBarHelper.addMenuItems(inflater, menu);
        
		// Stored so that the page callbacks can toggle the spinner.
		refreshItem = menu.findItem(R.id.refresh);
		
		// Covers a page that started loading before the menu was built, when showProgress could
		// not yet act.
		if (loadingInProgress) {
			showProgress();
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				// The reload re-triggers onPageStarted and onPageFinished, which drive the
				// spinner.
				webView.reload();
			}
			break;

		default:
			// Items that ActionBarHelper does not handle go to the base class, whose answer is
			// returned.
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				result = super.onOptionsItemSelected(item);
			}
			break;
		}

		return result;
	}

	@Override
	protected void onPause() {
		// Ads pause before super.onPause, and the WebView pauses after it.
		AdManager.onPause(this);
		super.onPause();

		// Pauses the WebView through reflection by method name.
		invokeWebViewMethod("onPause");

		// Remove periodic CookieSyncManager.sync calls
		CookieSyncManager.getInstance().stopSync();

	}

	@Override
	protected void onDestroy() {
		AdManager.onDestroy(this);
		// Destroys the WebView before the base class tears the activity down.
		webView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resumes the WebView by reflection, matching the pause in onPause.
		invokeWebViewMethod("onResume");

		// Sync the cookies
		CookieSyncManager.getInstance().startSync();

		AdManager.onResume(this);
	}

	@Override
	public void onBackPressed() {
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Looks up a public no-argument WebView method by name and runs it on webView. A missing
	 * method, an access error or an exception thrown by the target is caught and dropped, leaving
	 * the call without effect.
	 */
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException nsme) {
				// No such method
			} catch (IllegalAccessException iae) {
				// Illegal Access
			} catch (InvocationTargetException ite) {
				// Invocation Target Exception
			}
		}
	}

	/**
	 * Handles the WebView's requests for more database space and for location access.
	 */
	private final class ChromeClient extends WebChromeClient {

		/**
		 * Grants twice the estimated size whatever the current or total usage; an estimate of 3 MB
		 * yields 6 MB.
		 */
		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {

			// double the quota
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Allows the origin without retaining the grant; when geolocationAllowed is false, the
			// callback is never called.
			if (geolocationAllowed) {
				callback.invoke(origin, true, false);
			}
		}
	}

	/**
	 * Drives the spinner and cookie sync from page events, and decides where each navigated URL
	 * opens.
	 */
	private final class PageClient extends WebViewClient {

		/**
		 * Last URL routed by shouldOverrideUrlLoading; empty at first and reloaded when the
		 * internal branch sees about:blank.
		 */
		String lastUrl = "";

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Flags a running load and shows the spinner if the menu already exists.
			loadingInProgress = true;
			showProgress();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loadingInProgress = false;
			// Resets the flag and spinner, then syncs cookies once the page is done.
			hideProgress();
			
			// Sync the cookies
			CookieSyncManager.getInstance().sync();
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * True means the WebView will not load the URL on its own. Routing goes through special
		 * URLs, then the tel, mailto, geo, market and vnd.youtube intents, then the external or
		 * internal branch.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = true;

			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
				String scheme = null;
				if (uri != null) {
					scheme = uri.getScheme();
				}

				// A special URL stops routing only when handleSpecialUrl returns true; otherwise
				// the scheme checks run.
				if (UrlUtils.isSpecialUrl(url)) {
					if (UrlUtils.handleSpecialUrl(Custompage329313.this, url)) {
						return true;
					}
				}

				if (scheme != null) {
					// Opens the dialer with the number; if that fails, a toast appears and true is
					// still returned, so tel URLs never load in the WebView.
					if (scheme.equals("tel")) {
						try {
							Intent intent = new Intent(Intent.ACTION_DIAL,
									Uri.parse(url));
							startActivity(intent);

							// keep track of the last URL
							lastUrl = url;

							return true;
						} catch (Exception ex) {
							Toast.makeText(getApplicationContext(),
									R.string.dialer_not_available,
									Toast.LENGTH_SHORT).show();

							return true;
						}
					} else if (scheme.equals("mailto")
							|| scheme.equals("geo") || scheme.equals("market")) {
						// mailto, geo and market URLs go to a viewing app, and the WebView loads
						// the URL if no app starts.
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							startActivity(intent);

							// keep track of the last URL
							lastUrl = url;

							return true;
						} catch (Exception ex) {
							// set the webview to the failed url
							view.loadUrl(url);

							// keep track of the last URL
							lastUrl = url;

							return true;
						}
					} else if (scheme.equals("vnd.youtube")) {
						// YouTube app links follow the same pattern: an external app first, then
						// the WebView.
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							startActivity(intent);
							
							// keep track of the last URL
							lastUrl = url;

							return true;
						} catch (Exception ex) {
							// set the webview to the failed url
							view.loadUrl(url);

							// keep track of the last URL
							lastUrl = url;

							return true;
						}
					}
				}
			}

			// not launching an intent, so load the URL into our webview
			// instance
			if (useExternalHandler) {
				// if we are using the external handler, let the OS know
				// which app to use
				try {
					if (!URLUtil.isAssetUrl(url)) {
						try {
							// open using the external browser
							UrlUtils.openUrl(view.getContext(), url);

							// keep track of the last URL
							lastUrl = url;
						} catch (ActivityNotFoundException actnfe) {
							// set the webview to the failed url
							view.loadUrl(url);

							// keep track of the last URL
							lastUrl = url;
						}
					} else {
						// set the webview to the failed url
						view.loadUrl(url);

						// keep track of the last URL
						lastUrl = url;
					}
				} catch (Exception ex) {
					// set the webview to the failed url
					view.loadUrl(url);

					// keep track of the last URL
					lastUrl = url;
				}
			} else {
				// we want to use the internal browser and handle all
				// processing ourseles
				if (!url.equals("file:///android_asset/webkit/")) {
					// about:blank is replaced by lastUrl, which returns the view to the last page
					// it routed.
					if (!url.equals("about:blank")) {
						view.loadUrl(url);
						lastUrl = url;
					} else {
						view.loadUrl(lastUrl);
					}
				} else {
					result = false;
				}
			}

			// Every other path has already handled the URL and returns true.
			return result;
		}

		/**
		 * Load errors are ignored without any message to the user.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}
	}
}
